// Stand-in for the host's kd.bos.metadata.domainmodel.define.DomainModelTypeFactory: the registry of model types, their element types read from t_dm_elementtype.
package kd.bos.metadata.domainmodel.define;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.Property;

public class DomainModelTypeFactory {
    private static final Set<String> MODEL_TYPES = Set.of("DynamicFormModel", "WidgetFormModel", "CardModel", "UserGuideFormModel",
        "MobUserGuideFormModel", "BillFormModel", "BaseFormModel", "ReportFormModel", "ReportFilterModel", "ParameterFormModel",
        "ParameterFormModel_public", "MobileFormModel", "MobileBillFormModel", "DesignMobileBillFormModel", "MobileListModel",
        "QueryListModel", "ReportQueryListModel", "LogBillFormModel", "WideTableBillFormModel", "WideTableBaseFormModel", "KWCFormModel");
    private static final Map<String, DomainModelType> CACHE = new ConcurrentHashMap<>();

    public static DomainModelType getDomainModelTypeSys(String id, boolean fromCache) {
        return getDomainModelType(id, fromCache);
    }

    /** A known model type, with the enabled element types saved under it; null for any other name. */
    public static DomainModelType getDomainModelType(String id, boolean fromCache) {
        if (!MODEL_TYPES.contains(id)) {
            return null;
        }
        return CACHE.computeIfAbsent(id, DomainModelTypeFactory::load);
    }

    public static void removeCache(String id) {
        CACHE.remove(id);
    }

    /** The type of a property is the type of its editor. */
    public static String getPropertyType(Property property) {
        return (String) property.getEditor().get("type");
    }

    public static void fromXMLForKWCControl(String xml, ElementType elementType) {
        new DcxmlSerializer(new ListDcxmlBinder(true, new ArrayList<>())).deserializeFromString(xml, elementType);
    }

    private static DomainModelType load(String id) {
        DomainModelType modelType = new DomainModelType(id, new LocaleString(id));
        if ("DynamicFormModel".equals(id)) {
            modelType.addElementType(customControlAp());
        }
        DB.query(DBRoute.meta, "select fxml_tag from t_dm_elementtype where fapplynumber = ? and fenable = '1'", new Object[] {id}, rs -> {
            while (rs.next()) {
                ElementType elementType = new ElementType();
                fromXMLForKWCControl(rs.getString(1), elementType);
                modelType.addElementType(elementType);
            }
            return null;
        });
        return modelType;
    }

    /** The custom control element type, the template of component controls. */
    private static ElementType customControlAp() {
        ElementType elementType = new ElementType();
        elementType.setId("CustomControlAp");
        elementType.setName(new LocaleString("自定义控件"));
        elementType.setPackageName("kd.bos.metadata.form.control");
        elementType.addProperty(property("Key", "标识", "text"));
        elementType.addProperty(property("Name", "名称", "localetext"));
        elementType.addProperty(property("CtlSchemaInfo", "控件方案", "ctlschema"));
        elementType.addProperty(property("ConfigData", "配置数据", "configdata"));
        return elementType;
    }

    private static Property property(String propertyName, String name, String editorType) {
        Property property = new Property();
        property.setPropertyName(propertyName);
        property.setName(new LocaleString(name));
        property.getEditor().put("type", editorType);
        return property;
    }
}
