// Stand-in for the host's kd.bos.fileservice.extension.AttachFileServiceExt: where an attachment really lies.
package kd.bos.fileservice.extension;

public class AttachFileServiceExt {
    public String getRealPath(String fileId) {
        return fileId;
    }
}
