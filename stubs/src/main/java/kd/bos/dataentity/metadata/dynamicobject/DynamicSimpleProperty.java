// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty: a named property of a JDBC type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {
    private final String name;
    private final int dbType;

    public DynamicSimpleProperty(String name, int dbType) {
        this.name = name;
        this.dbType = dbType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getDbType() {
        return dbType;
    }
}
