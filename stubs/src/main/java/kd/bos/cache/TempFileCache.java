// Stand-in for the host's kd.bos.cache.TempFileCache: uploaded files kept for a while under a url.
package kd.bos.cache;

import java.io.InputStream;

public class TempFileCache {
    public InputStream getInputStream(String url) {
        return null;
    }
}
