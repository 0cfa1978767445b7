// Stand-in for the host's kd.bos.servicehelper.portal.MCUploadFileServiceHelper: hands a file to MC.
package kd.bos.servicehelper.portal;

import kd.bos.portal.model.MCUploadFileInfo;

public class MCUploadFileServiceHelper {
    public static boolean setWebClientFiles(MCUploadFileInfo info) {
        return false;
    }
}
