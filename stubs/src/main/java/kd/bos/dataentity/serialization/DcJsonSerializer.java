// Stand-in for the host's kd.bos.dataentity.serialization.DcJsonSerializer: turns an annotated object into a map of its properties.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer extends DcSerializer {

    public DcJsonSerializer(List<IDataEntityType> types) {
    }

    public Map<String, Object> serializeToMap(Object value, Object base) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Prop prop : props(value.getClass())) {
            Object propValue = prop.get(value);
            if (propValue == null) {
                continue;
            }
            if (prop.kind == Kind.COMPLEX) {
                propValue = serializeToMap(propValue, null);
            } else if (prop.kind == Kind.COLLECTION) {
                List<Object> items = new ArrayList<>();
                for (Object item : (List<?>) propValue) {
                    items.add(serializeToMap(item, null));
                }
                propValue = items;
            }
            map.put(prop.name, propValue);
        }
        return map;
    }
}
