/*
 * Resolves element names to entity types during metadata deserialization, using a fixed
 * name-to-type map given at construction and optionally ignoring case.
 */
package kd.bos.ext.service.kwc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * 元数据反序列化绑定
 */
class KWCBinder extends DcBinder {

    /**
     * When case is ignored this holds a lower-cased copy of the keys; otherwise it is the caller's
     * map itself.
     */
    private Map<String, IDataEntityType> dataEntityTypes = new HashMap<>();

    public KWCBinder(boolean ignoreCase, Map<String, IDataEntityType> dts) {
        super.setIgnoreCase(ignoreCase);

        if (ignoreCase) {
            for (Map.Entry<String, IDataEntityType> kv : dts.entrySet()) {
                dataEntityTypes.put(kv.getKey().toLowerCase(), kv.getValue());
            }
        } else {
            dataEntityTypes = dts;
        }
    }

    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        if (super.isIgnoreCase()) {
            // The element name is lower-cased to match the stored keys, so "Controller" and
            // "controller" resolve to the same type.
            return dataEntityTypes.get(elementName.toLowerCase());
        }

        return dataEntityTypes.get(elementName);
    }
}
