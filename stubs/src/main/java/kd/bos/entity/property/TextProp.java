// Stand-in for the host's kd.bos.entity.property.TextProp: a text field.
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class TextProp extends DynamicSimpleProperty {
    public TextProp(String name) {
        super(name, Types.VARCHAR);
    }
}
