// Stand-in for the host's kd.bos.mvc.form.FormDataModel: the data of an open form, one tracked row typed by the layout's fields and entries.
package kd.bos.mvc.form;

import org.dom4j.Element;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;

public class FormDataModel implements IDataModel {
    private final DynamicObjectType type;
    private DynamicObject dataEntity;

    FormDataModel(Element layout) throws ReflectiveOperationException {
        this.type = type(layout.attributeValue("number"), layout);
    }

    /** A type of the element's fields (a plain text property unless a class is given) and entries. */
    private static DynamicObjectType type(String name, Element element) throws ReflectiveOperationException {
        DynamicObjectType type = new DynamicObjectType(name, null);
        for (Element field : element.elements()) {
            String key = field.attributeValue("key");
            if ("field".equals(field.getName())) {
                String className = field.attributeValue("class", "kd.bos.entity.property.TextProp");
                IDataEntityProperty property = (IDataEntityProperty) Class.forName(className).getConstructor(String.class).newInstance(key);
                FormView.populate(property, field);
                type.addProperty(property);
            } else if ("entry".equals(field.getName())) {
                type.addProperty(new EntryProp(key, type(key, field)));
            }
        }
        return type;
    }

    /** A new row with empty entries; the model tracks its changes. */
    void createNewData() {
        dataEntity = type.createInstance();
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                dataEntity.set(property.getName(), new DynamicObjectCollection());
            }
        }
        // The host tracks the row to send its changes to the client; a headless form has no client.
        dataEntity.addPropertyChangeListener(e -> { });
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        EntryProp entry = (EntryProp) find(entryKey);
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = rows.size();
            rows.add(entry.getItemType().createInstance());
        }
        return indexes;
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperties().stream().anyMatch(p -> p.getName().equals(key))) {
                getEntryEntity(property.getName()).get(rowIndex).set(key, value);
                return;
            }
        }
        setValue(key, value);
    }

    private IDataEntityProperty find(String key) {
        return type.getProperties().stream().filter(p -> p.getName().equals(key)).findFirst().orElseThrow();
    }
}
