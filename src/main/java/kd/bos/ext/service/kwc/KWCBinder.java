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
    private Map<String, IDataEntityType> _dts = new HashMap<>();

    public KWCBinder(boolean ignoreCase, Map<String, IDataEntityType> dts) {
        super.setIgnoreCase(ignoreCase);

        if (ignoreCase) {
            for (Map.Entry<String, IDataEntityType> kv : dts.entrySet()) {
                _dts.put(kv.getKey().toLowerCase(), kv.getValue());
            }
        } else {
            _dts = dts;
        }
    }

    @Override
    public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
        if (super.isIgnoreCase()) {
            // The element name is lower-cased to match the stored keys, so "Controller" and
            // "controller" resolve to the same type.
            return _dts.get(elementName.toLowerCase());
        }

        return _dts.get(elementName);
    }
}
