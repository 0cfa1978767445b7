// Stand-in for the host's kd.bos.context.RequestContext: the current user (kd.user), language, account and tenant.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Long.parseLong(System.getProperty("kd.user", "1"));
    }

    public String getLang() {
        return "zh_CN";
    }

    public String getAccountId() {
        return "local";
    }

    public String getTenantId() {
        return "local";
    }
}
