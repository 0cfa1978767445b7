// Stand-in for the host's kd.bos.metadata.kwcform.manual.MethodPermission: who may call a controller method.
package kd.bos.metadata.kwcform.manual;

import org.dom4j.Element;

public class MethodPermission {
    private boolean permitAll;
    private String entityNumber;
    private String permItemId;

    MethodPermission(Element element) {
        permitAll = Boolean.parseBoolean(Controller.value(element, "permitAll"));
        entityNumber = Controller.value(element, "entityNumber");
        permItemId = Controller.value(element, "permItemId");
    }

    public boolean isPermitAll() {
        return permitAll;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getPermItemId() {
        return permItemId;
    }
}
