package kd.bos.ext.metadata.form.control;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.SqlParameter;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.KWCControl;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.metadata.kwcform.KWCFormAp;

/**
 * Holds the design-time metadata for a KWC control and builds its runtime description.
 * createControl adds a resolved CtlSchemaInfo and, inside a KWC form, groups the custom properties
 * under "props" with a region. When the type is flagged unknown, the schema info is resolved in
 * this order: the form model's element type registry, then the metadata database, then the
 * control's own schema info.
 */
public class KWCControlAp<T extends CustomControl> extends CustomControlAp<T> implements KWCControl {
	private static final Log log = LogFactory.getLog(KWCControlAp.class);
	/**
	 * Persisted through isUnknowKWCType. It decides both the UI type name and whether schema info
	 * is resolved again at runtime.
	 */
	private boolean unknowKWCType;
   
   @SimplePropertyAttribute(
      name = "unknowKWCType"
   )
   public boolean isUnknowKWCType() {
      return this.unknowKWCType;
   }

   public void setUnknowKWCType(boolean unknowKWCType) {
      this.unknowKWCType = unknowKWCType;
   }

   protected String getUITypeName() {
      if (this.isUnknowKWCType()) {
         return super.getUITypeName();
      } else {
         // This branch reads the control's own schema info directly, so it expects that info to be
         // present when the type is known.
         CtlSchemaInfo ctlSchemaInfo = this.getCtlSchemaInfo();
         return ctlSchemaInfo.buildFullControlAp();
      }
   }

   public Map<String, Object> createControl() {
      Map<String, Object> ctl = super.createControl();
      CtlSchemaInfo runtimeCtlSchemaInfo = this.getRuntimeCtlSchemaInfo();
      if (runtimeCtlSchemaInfo != null) {
         ctl.put("schemaInfo", runtimeCtlSchemaInfo);
      }

      // This runs only when the root of the form is a KWCFormAp. Each custom property is removed
      // from the top level and copied into "props". For example, a custom property "title" ends up
      // only as props.title.
      if (this.formMetadata != null && this.formMetadata.getRootAp() instanceof KWCFormAp) {
         Map<String, Object> props = new HashMap<>(this.getCustomProperties().size());

         for (Map.Entry<String, Object> prop : this.getCustomProperties().entrySet()) {
            ctl.remove(prop.getKey());
            props.put(prop.getKey(), prop.getValue());
         }

         ctl.put("props", props);
         ctl.put("type", "kwccontrol");
         // If "Region" is missing or blank, the control is placed in "region1".
         String region = (String)this.getCustomProperties().get("Region");
         if (StringUtils.isBlank(region)) {
            region = "region1";
         }

         ctl.put("region", region);
      }

      return ctl;
   }

   private CtlSchemaInfo getRuntimeCtlSchemaInfo() {
      // Re-resolution happens only for an unknown type that has schema info. In every other case
      // the control's own info is returned as it is.
      boolean needConstructFromType = this.isUnknowKWCType() && this.getCtlSchemaInfo() != null;
      CtlSchemaInfo myCtlSchemaInfo = this.getCtlSchemaInfo();
      if (needConstructFromType && myCtlSchemaInfo != null) {
    	 //按表单的modelType从元数据平台取控件的ElementType，使用其中的CtlSchemaInfo
         String modelType = this.formMetadata != null ? this.formMetadata.getModelType() : "KWCFormModel";
         DomainModelType domainModelType = DomainModelTypeFactory.getDomainModelType(modelType, false);
         ElementType el = this.getElementType(myCtlSchemaInfo, domainModelType);
         if (el != null && el.getCtlSchemaInfo() != null) {
            // The registry's schema info is serialized to JSON and read back. This gives a
            // separate instance, so putting it into the control map never shares the registry's
            // object.
            String str = SerializationUtils.toJsonString(el.getCtlSchemaInfo());
            return SerializationUtils.fromJsonString(str, CtlSchemaInfo.class);
         } else {
            CtlSchemaInfo dbCtlSchemaInfo = this.loadCtlSchemaInfoFromDB(myCtlSchemaInfo);
            // A failed database lookup returns null, and the control's own schema info is used
            // instead.
            return dbCtlSchemaInfo != null ? dbCtlSchemaInfo : myCtlSchemaInfo;
         }
      } else {
         return this.getCtlSchemaInfo();
      }
   }

   /**
    * 当控件ElementType中没有CtlSchemaInfo时，从数据库按类型名查找KWCFormModel下启用的非系统控件ElementType，
    * 读取其中的CtlSchemaInfo；查不到或出错时返回null。
    */
   private CtlSchemaInfo loadCtlSchemaInfoFromDB(CtlSchemaInfo myCtlSchemaInfo) {
      if (myCtlSchemaInfo == null) {
         return null;
      }
      String schemaId = myCtlSchemaInfo.getSchemaId();
      String isv = myCtlSchemaInfo.getIsvId();
      String moduleId = myCtlSchemaInfo.getModuleId();
      if (StringUtils.isBlank(schemaId)) {
         return null;
      }
      // The three candidate numbers match the names that getElementType tries. For isv "x", module
      // "m" and schemaId "c", they are "x-m-cAp", "c" and "cAp".
      String fullType = String.format("%s-%s-%sAp", isv, moduleId, schemaId);
      String typeAp = schemaId + "Ap";
      try {
         SqlBuilder sql = new SqlBuilder();
         // The query keeps only enabled, non-system element types whose apply number contains
         // "KWCFormModel".
         sql.append("select t1.fxml_tag from t_dm_elementtype t1 ")
            .append("where t1.fnumber in (?, ?, ?) ",
               new SqlParameter[]{
                  new SqlParameter(":fullType", Types.VARCHAR, fullType),
                  new SqlParameter(":type", Types.VARCHAR, schemaId),
                  new SqlParameter(":typeAp", Types.VARCHAR, typeAp)
               })
            .append("and t1.fapplynumber like ? ",
               new SqlParameter[]{new SqlParameter(":fapplynumber", Types.VARCHAR, "%KWCFormModel%")})
            .append("and t1.fissys = '0' and t1.fenable = '1'");
         String[] xmlTag = DB.query(DBRoute.meta, sql, rs -> {
            // Only the first matching row is read. If several rows match, the order is whatever
            // the database returns.
            if (rs.next()) {
               String xml = rs.getString("fxml_tag");
               return new String[]{xml};
            }
            return null;
         });
         if (xmlTag == null || StringUtils.isBlank(xmlTag[0])) {
            return null;
         }
         ElementType elementType = new ElementType();
         // The XML tag is parsed into a fresh ElementType. An XML tag without schema info gives
         // null, so the caller falls back.
         DomainModelTypeFactory.fromXMLForKWCControl(xmlTag[0], elementType);
         if (elementType.getCtlSchemaInfo() == null) {
            return null;
         }
         String str = SerializationUtils.toJsonString(elementType.getCtlSchemaInfo());
         return SerializationUtils.fromJsonString(str, CtlSchemaInfo.class);
      } catch (Exception e) {
         // Any query or parse failure is logged with the schemaId and becomes null, so the control
         // map is still built.
         log.error("[KWCControlAp] loadCtlSchemaInfoFromDB 失败， schemaId=" + schemaId, e);
         return null;
      }
   }

   /**
    * Tries the full "isv-module-typeAp" name first, then the bare schemaId, then schemaId plus
    * "Ap". It returns the first hit, or null when none is registered.
    */
   private ElementType getElementType(CtlSchemaInfo ctlSchemaInfo, DomainModelType domainModelType) {
      String type = ctlSchemaInfo.getSchemaId();
      String isv = ctlSchemaInfo.getIsvId();
      String app = ctlSchemaInfo.getModuleId();
      String fullType = String.format("%s-%s-%sAp", isv, app, type);
      ElementType el = domainModelType.getElementType(fullType);
      if (el == null) {
         el = domainModelType.getElementType(type);
      }
      if (el == null) {
         String apType = type + "Ap";
         el = domainModelType.getElementType(apType);
      }
      return el;
   }
}
