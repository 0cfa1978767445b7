/*
 * The reference from an entity to a name style (cts_nameconfigformat) as one of its name segments.
 * Its name-segment id ("namestyle#<id>") and name key tell NameSegTextFieldEdit and
 * NameControlUtil which name field the referenced style formats and in which languages.
 */
package kd.bos.ext.metadata;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.BasedataProp;

/**
 * 名称样式字段
 */
public class NameStyleProp extends BasedataProp implements NameSegField {

    private String nameEntityId;

    private String i18nNameFieldId;

    private String i18nNameKey;

    public NameStyleProp(String name) {
        super(name);
    }

    @Override
    @SimplePropertyAttribute
    public String getNameEntityId() {
        return nameEntityId;
    }

    @Override
    public void setNameEntityId(String nameEntityId) {
        this.nameEntityId = nameEntityId;
    }

    @Override
    @SimplePropertyAttribute(name="I18nNameFieldId")
    public String getI18nNameFieldId() {
        return i18nNameFieldId;
    }

    @Override
    public void setI18nNameFieldId(String i18nNameFieldId) {
        this.i18nNameFieldId = i18nNameFieldId;
    }

    @Override
    @SimplePropertyAttribute
    public String getI18nNameKey() {
        return i18nNameKey;
    }

    @Override
    public void setI18nNameKey(String i18nNameKey) {
        this.i18nNameKey = i18nNameKey;
    }
}
