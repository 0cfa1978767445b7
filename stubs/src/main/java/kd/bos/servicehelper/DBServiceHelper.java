// Stand-in for the host's kd.bos.servicehelper.DBServiceHelper: unique string ids.
package kd.bos.servicehelper;

import kd.bos.id.ID;

public class DBServiceHelper {
    public static String genStringId() {
        return ID.genStringId();
    }
}
