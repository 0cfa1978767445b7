// Stand-in for the host's kd.bos.servicehelper.operation.SaveServiceHelper: saves rows through the stand-in ORM.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            ORM.save(row);
        }
    }
}
