// Stand-in for the host's kd.bos.servicehelper.BusinessDataServiceHelper: new and loaded entity rows through the stand-in ORM.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityNumber) {
        return ORM.type(entityNumber).createInstance();
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return loadSingleFromCache(pk, entityNumber, null);
    }

    /**
     * Queries the database on every call; the platform version serves rows from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityNumber, String fields) {
        DynamicObjectCollection rows = ORM.query(entityNumber, fields, new QFilter[] {new QFilter("id", "=", pk)}, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject[] load(String entityNumber, String fields, QFilter[] filters) {
        return ORM.query(entityNumber, fields, filters, null, 0).toArray(new DynamicObject[0]);
    }
}
