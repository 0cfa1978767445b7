// Stand-in for the host's kd.bos.metadata.kwcform.manual.MethodPermission: who may call a controller method.
package kd.bos.metadata.kwcform.manual;

public class MethodPermission {
    private boolean permitAll;
    private String entityNumber;
    private String permItemId;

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
