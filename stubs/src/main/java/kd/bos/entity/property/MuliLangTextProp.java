// Stand-in for the host's kd.bos.entity.property.MuliLangTextProp: a text field with a value per language.
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MuliLangTextProp extends DynamicSimpleProperty {
    public MuliLangTextProp(String name) {
        super(name, Types.VARCHAR);
    }
}
