// Stand-in for the host's kd.bos.dataentity.metadata.IDataEntityType: an entity type, its table (alias), key, route and properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    String getAlias();

    ISimpleProperty getPrimaryKey();

    String getDBRouteKey();

    DataEntityPropertyCollection getProperties();

    Object createInstance();
}
