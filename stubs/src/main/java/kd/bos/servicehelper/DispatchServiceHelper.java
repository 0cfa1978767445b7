// Stand-in for the host's kd.bos.servicehelper.DispatchServiceHelper: calls a named platform service of an app.
package kd.bos.servicehelper;

import kd.bos.kingscript.service.ScriptLibServiceImpl;

public class DispatchServiceHelper {
    /** Only the app's ScriptLibService.uploadLib is served here. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        if ("ScriptLibService".equals(serviceName) && "uploadLib".equals(methodName)) {
            return new ScriptLibServiceImpl(appId).uploadLib();
        }
        throw new IllegalArgumentException("no service " + serviceName + "." + methodName + " in app " + appId);
    }
}
