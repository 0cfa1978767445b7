// Stand-in for the host's kd.bos.url.UrlService: the full url of an attachment.
package kd.bos.url;

public class UrlService {
    public static String getAttachmentFullUrl(String path) {
        return path;
    }
}
