// Stand-in for the host's kd.bos.metadata.kwcform.manual.Method: a method of a KWC script controller.
package kd.bos.metadata.kwcform.manual;

import org.dom4j.Element;

public class Method {
    private String name;
    private String httpMethod;
    private MethodPermission permission;

    Method(Element element) {
        name = Controller.value(element, "name");
        httpMethod = Controller.value(element, "httpMethod");
        Element permission = element.element("permission");
        this.permission = permission == null ? null : new MethodPermission(permission);
    }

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
