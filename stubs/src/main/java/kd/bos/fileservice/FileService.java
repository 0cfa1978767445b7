// Stand-in for the host's kd.bos.fileservice.FileService: stores, reads and deletes files.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileService {
    public String upload(FileItem item) {
        return null;
    }

    public InputStream getInputStream(String path) {
        return null;
    }

    public void delete(String path) {
    }
}
