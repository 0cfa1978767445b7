/*
 * A field that takes part in composing a multi-language name from name segments: the entity it
 * belongs to, the name-segment id of its i18n name field, and the key of the name field it fills.
 */
package kd.bos.ext.metadata;

/**
 * 名称分段字段
 */
public interface NameSegField {

    String getNameEntityId();

    void setNameEntityId(String nameEntityId);

    /**
     * 名称分段标识，见 NameSegEnum.decodeNameSegId
     */
    String getI18nNameFieldId();

    void setI18nNameFieldId(String i18nNameFieldId);

    /**
     * 名称字段的标识
     */
    String getI18nNameKey();

    void setI18nNameKey(String i18nNameKey);
}
