// Stand-in for the host's kd.bos.metadata.domainmodel.define.DomainModelTypeFactory: the registry of model types.
package kd.bos.metadata.domainmodel.define;

import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;

public class DomainModelTypeFactory {
    public static DomainModelType getDomainModelTypeSys(String id, boolean fromCache) {
        return getDomainModelType(id, fromCache);
    }

    public static DomainModelType getDomainModelType(String id, boolean fromCache) {
        return null;
    }

    public static void removeCache(String id) {
    }

    public static String getPropertyType(Property property) {
        return null;
    }

    public static void fromXMLForKWCControl(String xml, ElementType elementType) {
    }
}
