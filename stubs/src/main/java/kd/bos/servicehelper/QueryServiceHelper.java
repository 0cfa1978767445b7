// Stand-in for the host's kd.bos.servicehelper.QueryServiceHelper: queries of entity rows through the stand-in ORM.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static List<Object> queryPrimaryKeys(String entityNumber, QFilter[] filters, String orderBy, int top) {
        List<Object> keys = new ArrayList<>();
        for (DynamicObject row : ORM.query(entityNumber, "id", filters, orderBy, top)) {
            keys.add(row.getPkValue());
        }
        return keys;
    }

    public static DynamicObjectCollection query(String entityNumber, String fields, QFilter[] filters) {
        return ORM.query(entityNumber, fields, filters, null, 0);
    }
}
