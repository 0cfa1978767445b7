// Stand-in for the host's kd.bos.service.ServiceFactory: gives the platform service of a type.
package kd.bos.service;

public class ServiceFactory {
    public static Object getService(Class<?> type) {
        return null;
    }
}
