// Stand-in for the host's kd.bos.url.UrlService: the full download url of an attachment on this machine's server.
package kd.bos.url;

public class UrlService {
    public static String getAttachmentFullUrl(String path) {
        return "http://localhost:8080/attachment/download.do?path=" + path;
    }
}
