// Stand-in for the host's kd.bos.servicehelper.AttachmentPersistenceUtil: the storage path of a new attachment.
package kd.bos.servicehelper;

import kd.bos.id.ID;

public class AttachmentPersistenceUtil {
    /** A fresh path under temp/ that ends with the file's name. */
    public static String getAttachmentPath(String appId, String formId, Object pkId, String attKey, String fileName) {
        return "temp/" + ID.genStringId() + "_" + fileName;
    }
}
