// Stand-in for the host's kd.bos.metadata.devportal.AppReader: reads apps and their business units.
package kd.bos.metadata.devportal;

public class AppReader {
    public static String getAppIdByNumber(String number) {
        return null;
    }

    public static AppMetadata loadMeta(String appId, boolean fromCache) {
        return null;
    }
}
