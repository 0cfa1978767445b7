// Stand-in for the host's kd.bos.servicehelper.AttachmentServiceHelper: signs an attachment url; no signing key is kept here, so the url comes back as it is.
package kd.bos.servicehelper;

public class AttachmentServiceHelper {
    public static String getEncreptURL(String url) {
        return url;
    }
}
