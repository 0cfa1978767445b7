// Stand-in for the host's kd.bos.dataentity.utils.OrmUtils: the entity type of a Java class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }
}
