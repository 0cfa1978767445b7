// Stand-in for the host's kd.bos.metadata.kwcform.manual.Method: a method of a KWC script controller.
package kd.bos.metadata.kwcform.manual;

public class Method {
    private String name;
    private String httpMethod;
    private MethodPermission permission;

    public String getName() {
        return name;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public MethodPermission getPermission() {
        return permission;
    }
}
