// Stand-in for the host's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: a named entity type made of properties, stored in one table.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        for (IDataEntityProperty property : properties) {
            if ("id".equals(property.getName()) && property instanceof ISimpleProperty) {
                return (ISimpleProperty) property;
            }
        }
        return null;
    }

    @Override
    public String getDBRouteKey() {
        return null;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }
}
