// Stand-in for the host's kd.bos.fileservice.extension.FileServiceExtFactory: gives the attachment service extension.
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {
    public static AttachFileServiceExt getAttachFileServiceExt() {
        return new AttachFileServiceExt();
    }
}
