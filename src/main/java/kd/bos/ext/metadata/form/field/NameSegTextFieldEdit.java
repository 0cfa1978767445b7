/*
 * Keeps a multi-language name field in step with this text control while the form binds data.
 * Before the base TextEdit binding runs, bindData reads the listener map inside the bound row's
 * PropertyChangeSupport through reflection. Only when that map is non-empty does it take a name
 * from generateI18nName and write it to the field named by I18nNameKey on the view's model. The
 * configured ids are plain metadata properties exposed through the SimplePropertyAttribute getters
 * and setters.
 */
package kd.bos.ext.metadata.form.field;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.utils.NameControlUtil;
import kd.bos.form.BindingContext;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 名称分段录入textField组件
 *
 */
public class NameSegTextFieldEdit extends TextEdit implements NameSegField {
    private static final Log LOGGER = LogFactory.getLog(NameSegTextFieldEdit.class);

    /**
     * Stored and exposed as metadata; nothing else in this class reads it.
     */
    private String nameCombinePanelId;

    /**
     * Name of the model property that receives the generated name; bindData both looks it up and
     * writes to it.
     */
    private String i18nNameKey;

    private String i18nNameFieldId;

    private String nameEntityId;

    @Override
    @SimplePropertyAttribute
    public String getNameEntityId() {
        return nameEntityId;
    }

    @Override
    public void setNameEntityId(String nameEntityId) {
        this.nameEntityId = nameEntityId;
    }

    /**
     * The metadata property is given the explicit name I18nNameFieldId.
     */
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

    @SimplePropertyAttribute
    public String getNameCombinePanelId() {
        return nameCombinePanelId;
    }

    public void setNameCombinePanelId(String nameCombinePanelId) {
        this.nameCombinePanelId = nameCombinePanelId;
    }

    @Override
    public void bindData(BindingContext bctx) {
        String i18nName = null;
        // getChanges returns null when the row has no change support or listener map, and an empty
        // map when reflection fails, so both cases skip name generation.
        Map<String, Object> changes = getChanges((DynamicObject)bctx.getDataEntity());
        //获取内部字段是否有变动
        if(changes != null && changes.size() > 0) {
            i18nName = generateI18nName(bctx);
        }
        // isNotEmpty lets a whitespace-only name through, so such a name is still written and then
        // disables the field below.
        if(StringUtils.isNotEmpty(i18nName)){
            DataEntityPropertyCollection properties = this.getModel().getDataEntity().getDataEntityType().getProperties();
            List<IDataEntityProperty> propertyList = properties.stream().filter(v->v.getName().equals(this.getI18nNameKey())).collect(Collectors.toList());
            // A multi-language property receives a LocaleString; any other property, or a key that
            // matches no property, gets the plain string.
            if(propertyList.size() > 0 && propertyList.get(0) instanceof MuliLangTextProp) {
                ILocaleString localeString = ((DynamicObject) bctx.getDataEntity()).getLocaleString(this.getI18nNameKey());
                // The current locale string is copied, and only the languages returned by
                // getUpdateLangRange are overwritten; all other languages keep their copied text.
                LocaleString newName = NameControlUtil.copyILocaleString(localeString);
                List<String> nameStyleLangRange = NameControlUtil.getUpdateLangRange(bctx, this.getI18nNameKey(), this.getView());
                // Every language in the range gets the same text; with a range of two language
                // numbers, both are set to i18nName while a third language keeps its old value.
                for (String langNumber : nameStyleLangRange) {
                    newName.setItem(langNumber, i18nName);
                }
                this.getModel().setValue(this.getI18nNameKey(), newName);
                // Only reachable for a whitespace-only name, because an empty one never enters
                // this branch.
                if (StringUtils.isBlank(i18nName)){
                    this.view.setEnable(false, i18nNameKey);
                }
            }else{
                this.getModel().setValue(this.getI18nNameKey(), i18nName);
            }
        }
        // The base binding always runs, and it runs after any write to the name field.
        super.bindData(bctx);
    }

    /**
     * Makes the name from the bound row: the name style referenced by the row's name-segment field
     * of the same i18n name key gives the format, and the row's text values fill it. Without such
     * a style the name is null.
     */
    private String generateI18nName(BindingContext bctx) {
        DynamicObject row = (DynamicObject) bctx.getDataEntity();
        Long configFormatId = null;
        Map<String, String> values = new HashMap<>();
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof String) {
                values.put(property.getName(), (String) value);
            } else if (value instanceof DynamicObject && property instanceof NameSegField
                && StringUtils.equals(((NameSegField) property).getI18nNameKey(), this.getI18nNameKey())) {
                String[] stableKeyAndId = NameSegEnum.decodeNameSegId(((NameSegField) property).getI18nNameFieldId());
                if (stableKeyAndId != null && StringUtils.equals(stableKeyAndId[0], NameSegEnum.NS_NAME_STYLE.getKey())) {
                    configFormatId = Long.valueOf(String.valueOf(((DynamicObject) value).getPkValue()));
                }
            }
        }
        return configFormatId == null ? null : NameControlUtil.getNameFormatStr(configFormatId, values);
    }

    /**
     * Desc:利用反射获取DynamicObject上的变更字段
     * @Param: 获取动态对象entityRow
     * @throws SecurityException
     */
    private Map<String,Object> getChanges(DynamicObject dynamicObject) {
        Map<String,Object> map = null;
        try {
            // Walks three private fields in order: changes on DynamicObject's superclass, map on
            // that PropertyChangeSupport, and map on the superclass of PropertyChangeSupport's
            // nested PropertyChangeListenerMap.
            final Field chgsField = DynamicObject.class.getSuperclass().getDeclaredField("changes");
            ReflectionUtils.makeAccessible(chgsField);
            final Object chgsObj = chgsField.get(dynamicObject);
            if (chgsObj == null) {
                return null;
            }
            final Field mapField = PropertyChangeSupport.class.getDeclaredField("map");
            ReflectionUtils.makeAccessible(mapField);
            final Object mapObj = mapField.get(chgsObj);
            if (mapObj == null) {
                return null;
            }
            final Field hashMapField = Class.forName("java.beans.PropertyChangeSupport$PropertyChangeListenerMap").getSuperclass().getDeclaredField("map");
            ReflectionUtils.makeAccessible(hashMapField);
            map = (HashMap) hashMapField.get(mapObj);
        } catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException e) {
            // A missing field or class is logged with only the exception message and leaves map
            // null.
            LOGGER.error(ResManager.loadKDString("检查基础类DynamicObject,PropertyChangeSupport是否有改动", "NameSegTextFieldEdit_0", "bos-ext-controls"), e.getMessage());
        }
        // A null map from a failed lookup becomes an empty map, which bindData treats the same as
        // no change.
        return Optional.ofNullable(map).orElse(Collections.EMPTY_MAP);
    }
}
