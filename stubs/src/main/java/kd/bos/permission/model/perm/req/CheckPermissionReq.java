// Stand-in for the host's kd.bos.permission.model.perm.req.CheckPermissionReq: who asks for which permission item on which entity.
package kd.bos.permission.model.perm.req;

public class CheckPermissionReq {
    private long userId;
    private String permItemId;
    private String entityNum;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPermItemId() {
        return permItemId;
    }

    public void setPermItemId(String permItemId) {
        this.permItemId = permItemId;
    }

    /**
     * Drops the value, as setAppId does; the platform's request keeps both.
     */
    public void setOrgViewType(String orgViewType) {
    }

    public String getEntityNum() {
        return entityNum;
    }

    public void setEntityNum(String entityNum) {
        this.entityNum = entityNum;
    }

    public void setAppId(String appId) {
    }
}
