// Stand-in for the host's kd.bos.servicehelper.permission.PermissionServiceHelper: the current user holds item 47156aff000000ac on the entities of kd.perm.
package kd.bos.servicehelper.permission;

import java.util.Arrays;

import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;

public class PermissionServiceHelper {
    public static PermResult checkPermission(CheckPermissionReq req) {
        boolean ok = "47156aff000000ac".equals(req.getPermItemId())
            && Arrays.asList(System.getProperty("kd.perm", "pc_devportal_main,bos_devp_element").split(",")).contains(req.getEntityNum());
        return new PermResult(ok, ok ? "" : String.format("User %s has no permission %s on %s.", req.getUserId(), req.getPermItemId(), req.getEntityNum()));
    }
}
