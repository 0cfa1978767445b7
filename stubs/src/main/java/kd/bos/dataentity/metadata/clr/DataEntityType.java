// Stand-in for the host's kd.bos.dataentity.metadata.clr.DataEntityType: the entity type of a Java class, its table from DataEntityTypeAttribute.
package kd.bos.dataentity.metadata.clr;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class DataEntityType implements IDataEntityType {
    private final Class<?> type;
    private final DataEntityTypeAttribute attribute;

    public DataEntityType(Class<?> type) {
        this.type = type;
        this.attribute = type.getAnnotation(DataEntityTypeAttribute.class);
    }

    @Override
    public String getName() {
        return type.getSimpleName();
    }

    @Override
    public String getAlias() {
        return attribute == null ? null : attribute.tableName();
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return new DynamicSimpleProperty("id", Types.VARCHAR);
    }

    @Override
    public String getDBRouteKey() {
        return attribute == null ? null : attribute.dbRouteKey();
    }

    /**
     * Always a new, empty collection in this stub, unlike the host's DataEntityType, which lists
     * the properties of the class.
     */
    @Override
    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection();
    }

    @Override
    public Object createInstance() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
