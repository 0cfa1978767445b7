// Stand-in for the host's kd.bos.servicehelper.DispatchServiceHelper: calls a named platform service of an app.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return null;
    }
}
