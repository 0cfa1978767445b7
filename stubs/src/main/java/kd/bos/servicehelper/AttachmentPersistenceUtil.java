// Stand-in for the host's kd.bos.servicehelper.AttachmentPersistenceUtil: the storage path of a new attachment.
package kd.bos.servicehelper;

public class AttachmentPersistenceUtil {
    public static String getAttachmentPath(String appId, String formId, Object pkId, String attKey, String fileName) {
        return fileName;
    }
}
