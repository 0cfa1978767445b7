// Stand-in for the host's kd.bos.servicehelper.AttachmentServiceHelper: signs an attachment url.
package kd.bos.servicehelper;

public class AttachmentServiceHelper {
    public static String getEncreptURL(String url) {
        return url;
    }
}
