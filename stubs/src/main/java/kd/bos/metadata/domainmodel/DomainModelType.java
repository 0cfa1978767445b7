// Stand-in for the host's kd.bos.metadata.domainmodel.DomainModelType: a model type and the element types it offers.
package kd.bos.metadata.domainmodel;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;

public class DomainModelType {
    private final String id;
    private final LocaleString name;
    private final Map<String, ElementType> elementTypes = new LinkedHashMap<>();

    public DomainModelType(String id, LocaleString name) {
        this.id = id;
        this.name = name;
    }

    public static DomainModelType getDomainModelType(String id, boolean fromCache) {
        return DomainModelTypeFactory.getDomainModelType(id, fromCache);
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public ElementType getElementType(String id) {
        return elementTypes.get(id);
    }

    public void addElementType(ElementType elementType) {
        elementTypes.put(elementType.getId(), elementType);
    }
}
