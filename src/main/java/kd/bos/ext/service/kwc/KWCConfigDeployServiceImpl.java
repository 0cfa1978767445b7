/*
 * Deploys component bundle XML files as form-control metadata. Each file is first normalized:
 * attributes become child elements, and bare targets and properties are nested. It is then
 * deserialized into a KingdeeComponentBundle, validated, and version-checked against the copy
 * already stored for the same name, isv and app. Passing bundles become one ElementType per target
 * model, each copied from the CustomControlAp element type of DynamicFormModel and extended with
 * the bundle's declared properties. save writes everything in one new transaction: element type
 * rows, the control schema row, and the raw uploaded XML that checkVersion reads back on the next
 * deploy.
 */
package kd.bos.ext.service.kwc;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.config.ExtControlProperty;
import kd.bos.ext.metadata.form.control.KWCControlAp;
import kd.bos.ext.service.kwc.model.ComboItem;
import kd.bos.ext.service.kwc.model.KingdeeComponentBundle;
import kd.bos.ext.service.kwc.model.Property;
import kd.bos.ext.service.kwc.model.Target;
import kd.bos.ext.service.kwc.model.TargetConfig;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.domainmodel.Category;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.domainmodel.ElementType;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactory;
import kd.bos.service.metadata.IMetadataDeployService;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * parse the kingdee component bundle xml, saved into system
 * 解析kingdee component bundle xml, 保存到系统里
 *
 */
public class KWCConfigDeployServiceImpl implements IMetadataDeployService {

    private final static Log logger = LogFactory.getLog(KWCConfigDeployServiceImpl.class);
    /**
     * Resource project name passed to every ResManager.loadKDString call for the localized error
     * and model-type messages.
     */
    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";
    /**
     * Single shared map (hide=true, added in the constructor) handed to Property.setHide for the
     * CtlSchemaInfo and ConfigData properties, so every hidden property refers to this same
     * instance.
     */
    private final Map<String, Object> hideMap = new HashMap<>(16);

    // 解析XML得到CustomControlBase所有属性对应的xml,作为参考
    // CustomControAp属性对应的xml作为参考
    private final String customControlXml = toXml(getCustomControlElementType());

    /**
     * Created on first use in serializeCtlSchemaToMap and reused for the life of this service
     * instance.
     */
    private DcJsonSerializer ctlSchemaSerializer;

    /**
     * Static whitelist filled by the static block at the end of the class; isExistModelType
     * accepts these names without any DomainModelType lookup.
     */
    private static Set<String> modelTypes = new HashSet<>(8);

    /**
     * 是否在存在较低版本或者相同版本时报错
     */
    private boolean failOnLowVersion;

    public boolean isFailOnLowVersion(){
        return failOnLowVersion;
    }

    /**
     * Read by checkVersion for every file, so it must be set before deploy is called to take
     * effect.
     */
    public void setFailOnLowVersion(boolean failOnLowVersion){
        this.failOnLowVersion = failOnLowVersion;
    }

    /**
     * Field initializers run before this body, so customControlXml is already built here;
     * constructing the service therefore requires DomainModelTypeFactory to resolve
     * DynamicFormModel.
     */
    public KWCConfigDeployServiceImpl(){
        hideMap.put("hide", "true");
    }

    /**
     * Files are handled one after another, and the first exception anywhere stops the loop and is
     * turned into a failed result with message and stack trace. Files saved before the failure
     * stay saved, because each save commits its own transaction.
     */
    @Override
    public MetadataDeployResult deploy(List<MetadataDeployFile> fileList) {
        // 读XML
        // 验证XML
        // 赋值到DomainModelType
        MetadataDeployResult deployResult = new MetadataDeployResult();

        // An empty list succeeds without parsing anything or touching the database.
        if (fileList.isEmpty()) {
            deployResult.setSuccess(true);
            return deployResult;
        }

        try {
            for (MetadataDeployFile deployFile : fileList) {
                String content = deployFile.getContent();
                // Uses the normalizing fromXML, so attribute-style and element-style bundle XML
                // both deserialize the same way.
                KingdeeComponentBundle kingdeeComponentBundle = fromXML(content);

                // validate data
                validateKWC(kingdeeComponentBundle);

                // Null means there is no stored copy or the new version is higher; a non-null
                // result means this file is skipped.
                MetadataDeployResult checkVersionResult = checkVersion(kingdeeComponentBundle);
                if(checkVersionResult == null) {

                    List<Target> modelTargets = kingdeeComponentBundle.getTargets();
                    // Keyed by trimmed target model name; putIfAbsent keeps the first ElementType
                    // when a target is listed twice, although the argument is still built and then
                    // discarded.
                    Map<String, ElementType> map = new HashMap<>(16);
                    for (Target target : modelTargets) {
                        String modelName = target.getTarget().trim();
                        map.putIfAbsent(modelName, createKWCElementType(customControlXml, modelName, kingdeeComponentBundle));
                    }
                    for (TargetConfig targetConfig : kingdeeComponentBundle.getTargetConfigs()) {

                        // Each targetConfig may name several models, e.g. "BillFormModel,
                        // BaseFormModel" yields two names, each trimmed before lookup.
                        String[] targets = targetConfig.getTarget().split(",");
                        for (String target : targets) {
                            String modelName = target.trim();
                            ElementType elementType = map.get(modelName);
                            // A targetConfig may only name models that also appear in the bundle's
                            // targets list; otherwise the whole deploy fails.
                            if (elementType == null) {
                                throw new RuntimeException(String.format("invalid targetConfigs/targetConfig/targets. %s", modelName));
                            }

                            List<Property> properties = targetConfig.getProperties();
                            // Seeded with the properties the element type already has from the
                            // CustomControlAp template. A declared property that reuses a built-in
                            // name, or repeats one added by an earlier targetConfig for the same
                            // model, is rejected.
                            Map<String, kd.bos.metadata.domainmodel.Property> mapProperty = new HashMap<>(properties.size());
                            for (kd.bos.metadata.domainmodel.Property property : elementType.getProperties()) {
                                mapProperty.put(property.getPropertyName(), property);
                            }

                            for (Property property : properties) {
                                if (mapProperty.containsKey(property.getName())) {
                                    throw new RuntimeException(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）重复。", "KWCDomainModelTypeService_2", BOS_EXT_CONTROLS), property.getName()));
                                }
                                kd.bos.metadata.domainmodel.Property domainModelProperty = new kd.bos.metadata.domainmodel.Property();
                                domainModelProperty.setPropertyName(property.getName());
                                domainModelProperty.setName(new LocaleString(property.getCaption()));
                                domainModelProperty.setDescription(new LocaleString(property.getDescription()));

                                // createEditor throws KDException for a type other than string,
                                // integer, boolean or combo, which aborts this deploy.
                                domainModelProperty.setEditor(createEditor(property));

                                mapProperty.put(domainModelProperty.getPropertyName(), domainModelProperty);
                                elementType.addProperty(domainModelProperty);
                            }
                        }
                    }

                    // 补充MobBillModel(移动单据)扩展KWC
                    if(map.containsKey("MobileBillFormModel")){
                        // When the mobile bill model is targeted, the same ElementType instance is
                        // also registered under BillFormModel and BaseFormModel unless those were
                        // targeted themselves, so save writes it under up to three apply numbers.
                        if(!map.containsKey("BillFormModel"))
                            map.put("BillFormModel",map.get("MobileBillFormModel"));
                        if(!map.containsKey("BaseFormModel"))
                            map.put("BaseFormModel",map.get("MobileBillFormModel"));
                    }

                    // Runs only after every target's element type has been fully built, so a
                    // failure above leaves the database untouched for this file.
                    save(map, kingdeeComponentBundle, content);
                }
                else if(fileList.size() == 1){
                    // A skip result is returned only for a single-file deploy; with several files
                    // a skipped file is passed over silently and the loop continues.
                    return checkVersionResult;
                }
            }

            // Every file was saved or passed over.
            deployResult.setSuccess(true);
            return deployResult;
        } catch (Exception e) {
            // Reached for any failure, including validation, version conflicts, XML parse errors
            // and database errors raised through save.
            deployResult.setSuccess(false);
            deployResult.setErrorInfo(e.getMessage());
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            deployResult.setLog(sw.toString());
            return deployResult;
        }
    }

    /**
     * 验证KWC文件数据是否正常
     *
     * @param kingdeeComponentBundle 验证对象
     */
    private void validateKWC(KingdeeComponentBundle kingdeeComponentBundle) {
        // Every problem is collected before failing, so the user sees all of them at once. The
        // LinkedHashSet keeps first-seen order and drops identical messages; for example, blank
        // name and blank app produce two lines in that order.
        Set<String> errorList = new LinkedHashSet<>(16);
        if (StringUtils.isBlank(kingdeeComponentBundle.getName())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "name"));
        }
        if (StringUtils.isBlank(kingdeeComponentBundle.getApp())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "app"));
        }
        if (StringUtils.isBlank(kingdeeComponentBundle.getMasterLabel())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "masterLabel"));
        }
        if (StringUtils.isBlank(kingdeeComponentBundle.getIsv())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "isv"));
        }
        if (StringUtils.isBlank(kingdeeComponentBundle.getFramework())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "framework"));
        }
        if (kingdeeComponentBundle.getTargets() == null || kingdeeComponentBundle.getTargets().isEmpty()) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "targets"));
        }
        // Each target name is trimmed and checked first against the static whitelist, then against
        // DomainModelType; a KDException from the lookup is kept as a message instead of aborting
        // validation.
        for (Target target : kingdeeComponentBundle.getTargets()) {
            if (StringUtils.isBlank(target.getTarget())) {
                errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "target"));
            } else {
                // 检查model type是否存在。
                try {
                    if (!isExistModelType(target.getTarget().trim())) {
                        errorList.add(String.format(ResManager.loadKDString("target值（%1$s）不正确，请检查。", "KWCDomainModelTypeService_6", BOS_EXT_CONTROLS), target.getTarget()));
                    }
                } catch (KDException ex) {
                    errorList.add(ex.getMessage());
                }
            }
        }

        List<TargetConfig> targetConfigs = kingdeeComponentBundle.getTargetConfigs();
        // Keys are the comma-split target pieces as written, without trimming. A property name
        // declared twice for the same piece, even in different targetConfigs, adds a
        // duplicate-name message.
        Map<String, Set<String>> mapName = new HashMap<>(16);
        for (TargetConfig targetConfig : targetConfigs) {
            List<Property> properties = targetConfig.getProperties();
            String[] target = targetConfig.getTarget().split(",");
            for (Property property : properties) {
                for (String s : target) {
                    Set<String> nameSet = mapName.computeIfAbsent(s, (k) -> new HashSet<>(16));
                    if (nameSet.contains(property.getName())) {
                        errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）重复。", "KWCDomainModelTypeService_2", BOS_EXT_CONTROLS), property.getName()));
                    }
                    nameSet.add(property.getName());
                }

                // 校验combox
                checkCombo(property, errorList);
                // 校验Boolean
                checkBoolean(property, errorList);
                // 校验string
                checkString(property, errorList);
                // 校验Integer
                checkInteger(property, errorList);
            }
        }
        // Messages are joined with newlines and the trailing newline removed; the list is
        // non-empty here, so deleteCharAt always has a character to drop.
        if (!errorList.isEmpty()) {
            StringBuilder sb = new StringBuilder(16);
            for (String s : errorList) {
                sb.append(s).append("\n");
            }
            sb.deleteCharAt(sb.length() - 1);
            throw new RuntimeException(sb.toString());
        }
    }


    /**
     * 检查版本。
     *
     * @param kingdeeComponentBundle 提交对象
     * @return 异常
     */
    private MetadataDeployResult checkVersion(KingdeeComponentBundle kingdeeComponentBundle) {

        // The stored bundle is found by name, isv and app and re-parsed through the same
        // normalizing fromXML.
        KingdeeComponentBundle existKWCConfig = loadExistKWCConfig(kingdeeComponentBundle);
        if(existKWCConfig == null)
            return null;

        // Versions compare as ints. For example, stored 3 and new 2 with failOnLowVersion false
        // returns a success result carrying the skip message, and nothing is written. New 4 falls
        // through to null and the deploy proceeds.
        int newVersion = kingdeeComponentBundle.getVersion();
        int existVersion = existKWCConfig.getVersion();
        if (newVersion == existVersion) {
            if(failOnLowVersion)
                throw new RuntimeException(String.format(ResManager.loadKDString("已存在相同版本（版本号%1$s）的控件元数据，更新失败。请检查版本(属性version，正整数)值。", "KWCDomainModelTypeService_24", BOS_EXT_CONTROLS),existVersion));
            else{
                MetadataDeployResult result = new MetadataDeployResult();
                result.setSuccess(true);
                result.setErrorInfo(String.format(ResManager.loadKDString("当前控件版本【%1$s】等于已有版本，已跳过部署。", "KWCConfigDeployServiceImpl_01", BOS_EXT_CONTROLS), newVersion));
                return result;
            }
        }
        else if (newVersion < existVersion) {
            if(failOnLowVersion)
                throw new RuntimeException(String.format(ResManager.loadKDString("当前控件版本【%1$s】低于已有版本【%2$s】，更新失败。请检查版本(属性version，正整数)值。", "KWCDomainModelTypeService_25", BOS_EXT_CONTROLS), newVersion, existVersion));
            else{
                MetadataDeployResult result = new MetadataDeployResult();
                result.setSuccess(true);
                result.setErrorInfo(String.format(ResManager.loadKDString("当前控件版本【%1$s】低于已有版本【%2$s】，已跳过部署。", "KWCConfigDeployServiceImpl_02", BOS_EXT_CONTROLS), newVersion, existVersion));
                return result;
            }
        }

        return null;
    }

    /**
     * The type matches ignoring case, but the default must be exactly lowercase "true" or "false";
     * a blank default is allowed.
     */
    private void checkBoolean(Property property, Set<String> errorList) {
        if (!property.getType().equalsIgnoreCase("boolean")) {
            return;
        }
        String defaultValue = property.getDefaultValue();
        // 必须是BOOLEAN的默认值
        if (StringUtils.isNotBlank(defaultValue) && !"true".equals(defaultValue) && !"false".equals(defaultValue)) {
            errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的默认值必须是true或者false。", "KWCDomainModelTypeService_5", BOS_EXT_CONTROLS), property.getName()));
        }
    }

    /**
     * isDigits accepts only unsigned digit strings, so a value such as "-1" or "+3" is reported as
     * not an integer. A blank bound is skipped by the later range checks because isDigits is false
     * for it.
     */
    private void checkInteger(Property property, Set<String> errorList) {
        if (!property.getType().equalsIgnoreCase("integer")) {
            return;
        }

        String defaultValue = property.getDefaultValue();
        String min = property.getMin();
        String max = property.getMax();
        // 最小值、最大值和默认值都未指定时不校验
        if (StringUtils.isBlank(min) && StringUtils.isBlank(max) && StringUtils.isBlank(defaultValue)) {
            return;
        }

        if (StringUtils.isNotBlank(min) && !NumberUtils.isDigits(min)) {
            errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的最小值(%2$s)必须是整数。", "KWCDomainModelTypeService_12", BOS_EXT_CONTROLS), property.getName(), min));
        }

        if (StringUtils.isNotBlank(max) && !NumberUtils.isDigits(max)) {
            errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的最大值(%2$s)必须是整数。", "KWCDomainModelTypeService_13", BOS_EXT_CONTROLS), property.getName(), max));
        }

        if (StringUtils.isNotBlank(defaultValue) && !NumberUtils.isDigits(defaultValue)) {
            errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的默认值(%2$s)必须是整数。", "KWCDomainModelTypeService_14", BOS_EXT_CONTROLS), property.getName(), defaultValue));
        }

        // The order of min and max is checked only when both are digit strings; min "10" with max
        // "5" adds the range message.
        if (StringUtils.isNotBlank(min) && StringUtils.isNotBlank(max)) {
            if (NumberUtils.isDigits(min) && NumberUtils.isDigits(max)) {
                if (Integer.parseInt(min) > Integer.parseInt(max)) {
                    errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的范围(%2$s,%3$s)有误。", "KWCDomainModelTypeService_11", BOS_EXT_CONTROLS), property.getName(), min, max));
                }
            }
        }

        // Bounds are inclusive and checked separately. With min 1 and max 10, a default of 0 gives
        // the below-minimum message, while a default of 1 or 10 passes.
        if (StringUtils.isNotBlank(defaultValue)) {
            if (NumberUtils.isDigits(defaultValue)) {
                // 默认值必须在范围之间
                if (NumberUtils.isDigits(min) && Integer.parseInt(defaultValue) < Integer.parseInt(min)) {
                    errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的默认值(%2$s)必须大于最小值(%3$s)。", "KWCDomainModelTypeService_15", BOS_EXT_CONTROLS), property.getName(), defaultValue, min));
                }
                if (NumberUtils.isDigits(max) && Integer.parseInt(defaultValue) > Integer.parseInt(max)) {
                    errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的默认值(%2$s)必须小于最大值(%3$s)。", "KWCDomainModelTypeService_16", BOS_EXT_CONTROLS, new Object[]{property.getName(), defaultValue, max})));
                }
            }
        }
    }

    /**
     * Checked only when both length and default are given. Length "3" with default "abcd" fails
     * because 3 < 4, while a length given without a default is not validated here.
     */
    private void checkString(Property property, Set<String> errorList) {
        if (!property.getType().equalsIgnoreCase("string")) {
            return;
        }

        String defaultValue = property.getDefaultValue();
        String length = property.getLength();
        // 如果Length指定了，Length和DefaultValue必须是数值
        if (StringUtils.isNotBlank(length) && StringUtils.isNotBlank(defaultValue)) {
            if (!NumberUtils.isDigits(length)) {
                errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的长度必须是数值。", "KWCDomainModelTypeService_8", BOS_EXT_CONTROLS), property.getName()));
            } else {
                // DefaultValue长度必须小于等于Length
                if (Integer.parseInt(length) < defaultValue.length()) {
                    errorList.add(String.format(ResManager.loadKDString("属性名称（name）值（%1$s）的长度(%2$s)不能小于默认值长度(%3$s)。", "KWCDomainModelTypeService_9", BOS_EXT_CONTROLS), property.getName(), length, defaultValue.length()));
                }
            }
        }
    }

    /**
     * Item ids must be unique, and a non-blank default must equal one item id exactly, with
     * case-sensitive comparison.
     */
    private void checkCombo(Property property, Set<String> errorList) {
        if (!property.getType().equalsIgnoreCase("combo")) {
            return;
        }

        // 下拉项不能为空
        if (property.getItems() == null || property.getItems().isEmpty()) {
            errorList.add(String.format(ResManager.loadKDString("属性%1$s的下列列表项目不能为空。", "KWCDomainModelTypeService_3", BOS_EXT_CONTROLS), property.getName()));
        }
        Set<String> ids = new HashSet<>(16);
        for (ComboItem item : property.getItems()) {
            if (ids.contains(item.getId())) {
                errorList.add(String.format(ResManager.loadKDString("属性%1$s Combo属性中Item的id=%2$s重复。", "KWCDomainModelTypeService_4", BOS_EXT_CONTROLS), property.getName(), item.getId()));
            }
            ids.add(item.getId());
        }

        // 默认值必须在Items中存在
        if (StringUtils.isNotBlank(property.getDefaultValue()) && property.getItems() != null) {
            boolean exist = false;
            for (ComboItem item : property.getItems()) {
                if (property.getDefaultValue().equals(item.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                errorList.add(String.format(ResManager.loadKDString("属性%1$s Combo属性中DefaultValue=%2$s必须在items中存在。", "KWCDomainModelTypeService_10", BOS_EXT_CONTROLS), property.getName(), property.getDefaultValue()));
            }
        }
    }

    /**
     * 创建一个元数据对象
     *
     * @param customControlXml       原型Xml
     * @param kingdeeComponentBundle 控件数据
     * @return elementType or exception
     */
    private ElementType createKWCElementType(String customControlXml, String modelTypeName, KingdeeComponentBundle kingdeeComponentBundle) {
        // The template XML is deserialized into a new ElementType on every call, so each target
        // gets its own property list and later additions never touch the template. Every target of
        // one bundle gets the same id from getApName.
        ElementType elementType = fromXML(customControlXml, new ElementType());
        elementType.setId(kingdeeComponentBundle.getApName());
        elementType.setName(new LocaleString(kingdeeComponentBundle.getMasterLabel()));
        elementType.setCtlSchemaInfo(kingdeeComponentBundle.getCtlSchemaInfo());

        // 指定KWC Ap实现类
        elementType.setExtendClassName(KWCControlAp.class.getName());

        if(StringUtils.isNotBlank(kingdeeComponentBundle.getIcon()))
            elementType.setExtendFontClass(kingdeeComponentBundle.getIcon());

        // The CtlSchemaInfo property's editor default becomes the bundle's schema as a map, and
        // that property and ConfigData are hidden through the shared hideMap.
        for (kd.bos.metadata.domainmodel.Property property : elementType.getProperties()) {
            if ("CtlSchemaInfo".equals(property.getPropertyName())) {
                Map<String, Object> editor = property.getEditor();
                CtlSchemaInfo ctlSchemaInfo = kingdeeComponentBundle.getCtlSchemaInfo();
                Map<String, Object> stringObjectMap = serializeCtlSchemaToMap(ctlSchemaInfo);
                editor.put("default", stringObjectMap);
                property.setHide(hideMap);
            }else{
                if("ConfigData".equals(property.getPropertyName())){
                    property.setHide(hideMap);
                }
            }
        }

        return elementType;
    }

    /**
     * 保存元数据。
     *
     * @param map  元数据
     * @param kingdeeComponentBundle 元数据原型
     * @param content 原始文件内容
     */
    private void save(Map<String, ElementType> map, KingdeeComponentBundle kingdeeComponentBundle, String content) {

        // Uses a transaction independent of any caller's. On any exception it is marked for
        // rollback and the exception rethrown, so deploy reports the failure and none of the
        // deletes or inserts below remain.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // delete
                Set<String> ids = new HashSet<>(16);
                for(ElementType elementType : map.values()){
                    ids.add(elementType.getId());
                }
                // Existing element types with these ids are deleted first, so a redeploy replaces
                // the earlier rows instead of adding a second copy.
                KWCUtil.deleteElementType(ids.toArray(new String[0]));

                for (Map.Entry<String, ElementType> kv : map.entrySet()) {
                    saveToDM("CategoryKWCControl", kingdeeComponentBundle.getIsv(), kv.getKey(), kv.getValue());
                }
                // schemaId 为名称
                saveToControlSchema(kingdeeComponentBundle);
                saveToConfig(kingdeeComponentBundle,content);
            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        }
    }

    /**
     * The type is lowercased, so "Integer" and "integer" behave alike. For example, an integer
     * property with min "1", blank max and default "5" gives {type=integer, min=1, default=5};
     * numbers stay strings, and only the boolean default is a Boolean.
     */
    private Map<String, Object> createEditor(Property property) {
        Map<String, Object> map = new HashMap<>(16);
        switch (property.getType().toLowerCase()) {
            case "string":
                map.put("type", "text");
                putIfNotEmpty(map, "length", property.getLength());
                // default
                putIfNotEmpty(map, "default", property.getDefaultValue());
                break;
            case "integer":
                map.put("type", "integer");
                putIfNotEmpty(map, "min", property.getMin());
                putIfNotEmpty(map, "max", property.getMax());
                // default
                putIfNotEmpty(map, "default", property.getDefaultValue());
                break;
            case "boolean":
                map.put("type", "checkbox");
                // default, boolean type
                putIfNotEmpty(map, "default", "true".equalsIgnoreCase(property.getDefaultValue()));
                break;
            case "combo":
                map.put("type", "combo");
                map.put("items", property.getItems());
                // default
                if (StringUtils.isBlank(property.getDefaultValue())) {
                    // A blank combo default is replaced by the first item's id, and this is
                    // written back into the Property object. It relies on validation having
                    // ensured the item list is not empty.
                    property.setDefaultValue(property.getItems().get(0).getId());
                }
                putIfNotEmpty(map, "default", property.getDefaultValue());
                break;
            default:
                throw new KDException(BosErrorCode.fieldNotExist, "not support type：" + property.getType());
        }
        return map;
    }

    /**
     * Overload chosen for Boolean values; only null is skipped, so false is stored.
     */
    private void putIfNotEmpty(Map<String, Object> map, String key, Boolean value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * Blank strings are dropped, so an unspecified length, min, max or default leaves no key in
     * the editor map.
     */
    private void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            map.put(key, value);
        }
    }

    /**
     * Delete-then-insert keeps at most one row per name, isv and app. The raw uploaded content is
     * stored, not the normalized XML, and loadExistKWCConfig normalizes it again when reading.
     */
    private void saveToConfig(KingdeeComponentBundle kingdeeComponentBundle, String xml) {
        String deleteSql = "delete from t_dm_kwcconfig where fname = ? and fisv = ? and fmoduleid = ? and fentitynumber='bos_devp_kwcconfig'";
        DB.execute(DBRoute.meta,deleteSql,new Object[]{kingdeeComponentBundle.getName(), kingdeeComponentBundle.getIsv(),kingdeeComponentBundle.getApp()});
        String insertSql = "insert into t_dm_kwcconfig(fid,fname,fmasterlabel,fisv,fmoduleid,fxml_tag,fentitynumber) values(?,?,?,?,?,?,'bos_devp_kwcconfig')";
        DB.execute(DBRoute.meta,insertSql,new Object[]{ID.genLongId(), kingdeeComponentBundle.getName(), kingdeeComponentBundle.getMasterLabel(),kingdeeComponentBundle.getIsv(),kingdeeComponentBundle.getApp(),xml});
    }

    /**
     * True when at least one config row exists for the bundle's name, isv and app; an empty result
     * set also gives false.
     */
    public boolean existsKWCConfig(KingdeeComponentBundle kingdeeComponentBundle){
        String sql = "select count(1) from t_dm_kwcconfig where fname = ? and fisv = ? and fmoduleid = ? and fentitynumber='bos_devp_kwcconfig'";
        return DB.<Boolean>query(DBRoute.meta,sql,new Object[]{kingdeeComponentBundle.getName(), kingdeeComponentBundle.getIsv(),kingdeeComponentBundle.getApp()},
                (rs) -> {
                    if(rs.next()){
                        return rs.getInt(1) > 0;
                    }
                    return false;
                });
    }

    /**
     * Only the first matching row is read; no row or a blank stored XML returns null, which
     * checkVersion treats as a first deploy.
     */
    public KingdeeComponentBundle loadExistKWCConfig(KingdeeComponentBundle kingdeeComponentBundle){
        String sql = "select fxml_tag from t_dm_kwcconfig where fname = ? and fisv = ? and fmoduleid = ? and fentitynumber='bos_devp_kwcconfig'";
        String xml = DB.<String>query(DBRoute.meta,sql,new Object[]{kingdeeComponentBundle.getName(), kingdeeComponentBundle.getIsv(),kingdeeComponentBundle.getApp()},
                (rs) -> {
                    if(rs.next()){
                        return rs.getString("fxml_tag");
                    }
                    return null;
                });
        if(StringUtils.isBlank(xml))
            return null;

        return fromXML(xml);
    }

    /**
     * Writes one element type row per model: fnumber is the element id, fapplynumber is the model
     * name, and fxml_tag is the serialized element type. Localized names use the current request
     * language.
     */
    private void saveToDM(String category, String isv, String applyNumber, ElementType elementType) {
        String insertSql = "insert into t_dm_elementtype(fid,fnumber,fpackagename,fcategory,fisv,fapplynumber,fcategoryxml,fxml_tag,fenable) values(?,?,?,?,?,?,?,?,?)";
        long id = ID.genLongId();
        DB.execute(DBRoute.meta,insertSql,new Object[]{id, elementType.getId(), elementType.getPackageName(),category, isv, applyNumber,getCategoryKWCXml(),toXml(elementType),"1"});
        //保存主表多语言数据
        String insertLocaleSql = "insert into  t_dm_elementtype_l (fpkid,flocaleid,fname,fapplynumbername,fcategoryname,fid) values(?,?,?,?,?,?)";
        String domainTypeName = getDomainTypeName(applyNumber);
        DB.execute(DBRoute.meta,insertLocaleSql,new Object[]{ID.genStringId(),RequestContext.get().getLang().toString(),elementType.getName().toString(),
                domainTypeName,getKWCCategory().getName().toString(),id});
        //保存分录表数据
        String insertEntrySql = " insert into t_dm_elementtypeentry(fid,fentryid,fseq,fexpand,fpropertynumber,ftype) values (?,?,?,?,?,?)";
        List<Object[]> paramList = new ArrayList<>(16);
        List<Object[]> paramLocaleList = new ArrayList<>(16);
        // Ids are generated up front in arrays indexed by the loop counter. For three properties,
        // rows get fseq 1, 2 and 3, and each locale row points at the entry id of the same index.
        long[] entryIds = ID.genLongIds(elementType.getProperties().size());
        String[] localPkIds = ID.genStringIds(elementType.getProperties().size());
        int i = 0;
        for (kd.bos.metadata.domainmodel.Property property : elementType.getProperties()) {
            Object[] params = new Object[6];
            params[0] = id;
            params[1] = entryIds[i];
            params[2] = i + 1;
            params[3] = 0;
            params[4] = property.getPropertyName();
            params[5] = DomainModelTypeFactory.getPropertyType(property);
            paramList.add(params);

            Object[] localParams  =  new Object[4];
            localParams[0] = localPkIds[i];
            localParams[1] = RequestContext.get().getLang().toString();
            localParams[2] = property.getName().toString();
            localParams[3] = entryIds[i];
            paramLocaleList.add(localParams);
            i++;
        }
        DB.executeBatch(DBRoute.meta,insertEntrySql,paramList);
        //保存分录多语言数据
        String insertEntryLocalSql = " insert into t_dm_elementtypeentry_L(fpkid,flocaleid,fpropertyname,fentryid) values (?,?,?,?)";
        DB.executeBatch(DBRoute.meta,insertEntryLocalSql,paramLocaleList);

        // 更新最新的registryCache
        DomainModelTypeFactory.removeCache(applyNumber);
    }


    /**
     * The schema id is the bundle name, and the old schema for the same name, isv and app is
     * removed before the insert. The localized name row is always written for zh_CN, unlike
     * saveToDM, which uses the request language.
     */
    private void saveToControlSchema(KingdeeComponentBundle kingdeeComponentBundle) {
        // delete old
        KWCUtil.deleteControlSchema(kingdeeComponentBundle.getName(), kingdeeComponentBundle.getIsv(), kingdeeComponentBundle.getApp());
        //  save
        String insertSql = "insert into t_meta_ctlschema(fid,fschemaid,fmoduleid,fisvid,fversion) values(?,?,?,?,?)";
        long id = ID.genLongId();
        DB.execute(DBRoute.meta,insertSql,new Object[]{id, kingdeeComponentBundle.getName(), kingdeeComponentBundle.getApp(),kingdeeComponentBundle.getIsv(), kingdeeComponentBundle.getVersion()});
        //保存主表多语言数据
        String insertLocaleSql = "insert into  t_meta_ctlschema_L (fpkid,flocaleid,fschemaname,fid) values(?,?,?,?)";
        DB.execute(DBRoute.meta,insertLocaleSql,new Object[]{ID.genStringId(),"zh_CN", kingdeeComponentBundle.getMasterLabel(),id});
    }

    /**
     * Per-instance caches of the category resource text and its parsed Category, each filled on
     * first use.
     */
    private String categoryKWCXml = null;
    private Category category = null;
    /**
     * Parses the category XML once; if the resource could not be read, getCategoryKWCXml returns
     * null and that null is what gets deserialized.
     */
    private Category getKWCCategory() {
        if (category == null) {
            category = fromXML(getCategoryKWCXml(), new Category());
        }
        return category;
    }
    /**
     * Reads the classpath resource as UTF-8. A missing resource or read error returns null without
     * caching, so the next call tries again.
     */
    private String getCategoryKWCXml() {
        if (categoryKWCXml == null) {
            try (InputStream resourceAsStream = KWCConfigDeployServiceImpl.class.getResourceAsStream("/category_customcontrol.xml")) {
                if (resourceAsStream == null) {
                    return null;
                }
                categoryKWCXml = IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
            } catch (Exception e) {
                logger.error(e.getMessage());
                return null;
            }
        }
        return categoryKWCXml;
    }
    /**
     * 获取动态表单元模型中自定义控件（CustomControlAp）的ElementType
     * @return      CustomControlAp的ElementType
     */
    private ElementType getCustomControlElementType() {
        // Called from the customControlXml field initializer; its CustomControlAp element type is
        // the template every bundle element type is copied from.
        DomainModelType dynamicFormModel = DomainModelTypeFactory.getDomainModelTypeSys("DynamicFormModel", true);
        return dynamicFormModel.getElementType("CustomControlAp");
    }

    /**
     * The reader refuses doctype declarations and external entities. If the parser rejects a
     * feature, the error is only logged and the reader is still returned.
     */
    private SAXReader getSaxReader() {
        SAXReader saxReader = new SAXReader();
        try {
            // This is the PRIMARY defense. If DTDs (doctypes) are disallowed, almost all XML entity attacks are prevented
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            // If you can't completely disable DTDs, then at least do the following:
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            logger.error(e.getMessage());
        }
        return saxReader;
    }

    /**
     * Public entry used both for uploaded content and for XML read back from t_dm_kwcconfig.
     */
    public KingdeeComponentBundle fromXML(String xml) {
        return fromXML(fixXml(xml), new KingdeeComponentBundle());
    }

    /**
     * Attributes are converted before targets are wrapped, so a target carrying attributes already
     * has child elements and is not wrapped again. A parse failure is rethrown as an unchecked
     * RuntimeException for deploy to report.
     */
    private String fixXml(String originalXml) {

        try {
            SAXReader reader = getSaxReader();
            Reader strReader = new StringReader(originalXml);
            Document doc = reader.read(strReader);
            moveAttributeToElement(doc.getRootElement());

            // <targets>
            //    <target>meta.form.widgetform</target>
            //    <target>meta.form.modal</target>
            //  </targets>
            // 修改成这样也可以
            // <targets>
            //   <target>
            //     <target>meta.form.widgetform</target>
            //   </target>
            //   <target>meta.form.modal</target>
            // </targets>
            addTargetIfNotExists(doc);
            // 属性分组
            addPropertiesIfNotExists(doc);

            // Returned as text because the DcxmlSerializer used by fromXML deserializes from a
            // string.
            return doc.asXML();
        } catch (DocumentException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializes any data entity to XML with an empty type list. It builds the template reference
     * at construction and the fxml_tag column in saveToDM.
     */
    private <T> String toXml(T t) {
        ArrayList<IDataEntityType> dts = new ArrayList<>();
        ListDcxmlBinder binder = new ListDcxmlBinder(true, dts);
        DcxmlSerializer ser = new DcxmlSerializer(binder);
        return ser.serializeToString(t, null);
    }

    /**
     * The s prefix is bound to the namespace configured as metadata_url. Property elements sitting
     * directly under a targetConfig are moved into one new properties child per targetConfig, so
     * properties a and b end up under targetConfig/properties.
     */
    private static void addPropertiesIfNotExists(Document doc) {
        Map<String, String> map = new HashMap<>();
        map.put("s", ExtControlProperty.get("metadata_url"));

        XPath xpathProperty = doc.createXPath("/s:KingdeeComponentBundle/s:targetConfigs/s:targetConfig/s:property");
        xpathProperty.setNamespaceURIs(map);
        List<Node> nodes = xpathProperty.selectNodes(doc.getRootElement());

        Map<Element, Element> collect = new HashMap<>(16);

        for (Node node : nodes) {
            Element parent = node.getParent();
            // The properties wrapper is created on the first loose property of each targetConfig
            // and reused for the rest.
            if (collect.get(parent) == null) {
                collect.put(parent, parent.addElement("properties"));
            }
            parent.remove(node);
            collect.get(parent).add(node);
        }
    }

    /**
     * A target element with no child elements gets a nested target with the same text, e.g.
     * <target>X</target> becomes <target>X<target>X</target></target>. The outer text stays, and
     * targets that already have children are left as they are.
     */
    private static void addTargetIfNotExists(Document doc) {
        Map<String, String> map = new HashMap<>();
        map.put("s", ExtControlProperty.get("metadata_url"));

        XPath xpathProperty = doc.createXPath("/s:KingdeeComponentBundle/s:targets/s:target");
        xpathProperty.setNamespaceURIs(map);
        List<Node> nodes = xpathProperty.selectNodes(doc.getRootElement());

        for (Node node : nodes) {
            if (node instanceof Element) {
                Element element = (Element) node;
                Iterator<Element> it = element.elementIterator();
                if (!it.hasNext()) {
                    String s = element.getText();
                    element.addElement("target").setText(s);
                }
            }
        }
    }

    /**
     * Walks the tree recursively. On every descendant of the starting element, each attribute
     * except oid and action becomes a child element of the same name and is removed, so <property
     * name="color"/> becomes <property><name>color</name></property>. The root's own attributes
     * are not touched.
     */
    @SuppressWarnings("unchecked")
    private void moveAttributeToElement(Element element) {

        Iterator<Element> elementIterator = element.elementIterator();
        // Leaf elements, including those just made from attributes when the recursion reaches
        // them, have their text trimmed.
        if (!elementIterator.hasNext() && element.isTextOnly()) {
            element.setText(element.getTextTrim());
        }

        while (elementIterator.hasNext()) {
            Element nextElement = elementIterator.next();

            Iterator<Attribute> attributeIterator = nextElement.attributes().iterator();
            while (attributeIterator.hasNext()) {
                Attribute attribute = attributeIterator.next();
                if (!attribute.getName().equals("oid") && !attribute.getName().equals("action")) {
                    Element property = nextElement.addElement(attribute.getName());
                    property.setText(attribute.getValue());
                    // Removal goes through the iterator so the attribute list can be changed while
                    // it is walked.
                    attributeIterator.remove();
                }
            }
            moveAttributeToElement(nextElement);
        }
    }

    /**
     * Fills the given instance and returns it cast to T. Elements named item bind to ComboItem,
     * and the same binder is used for bundles, element types and the category.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fromXML(String xml, T t) {
        Map<String, IDataEntityType> dts = new HashMap<>(16);
        dts.put("item", OrmUtils.getDataEntityType(ComboItem.class));
        KWCBinder binder = new KWCBinder(true, dts);
        DcxmlSerializer ser = new DcxmlSerializer(binder);
        return (T) ser.deserializeFromString(xml, t);
    }

    /**
     * model type是否存在
     * @param modelType 元模型类型
     * @return 存在结果
     */
    private boolean isExistModelType(String modelType) {
        // Whitelisted names pass without a lookup; other names must resolve through
        // DomainModelType, and a null result means the model type does not exist.
        if (modelTypes.contains(modelType))
            return true;

        DomainModelType domainModelType = DomainModelType.getDomainModelType(modelType, false);
        return domainModelType != null;
    }

    /**
     * Known model types get a localized name. Any other type falls back to its own name, or null
     * when it cannot be found or has no name, and that null is then inserted as fapplynumbername.
     */
    private String getDomainTypeName(String modelType) {
        String domainTypeName = null;
        switch (modelType){
            case "DynamicFormModel":
                domainTypeName = ResManager.loadKDString("动态表单元模型","KWCDomainModelTypeService_17",BOS_EXT_CONTROLS);
                break;
            case "BillFormModel":
                domainTypeName = ResManager.loadKDString("单据元模型","KWCDomainModelTypeService_18",BOS_EXT_CONTROLS);
                break;
            case "BaseFormModel":
                domainTypeName = ResManager.loadKDString("基础资料元模型","KWCDomainModelTypeService_19",BOS_EXT_CONTROLS);
                break;
            case "ReportFormModel":
                domainTypeName = ResManager.loadKDString("报表模型","KWCDomainModelTypeService_20",BOS_EXT_CONTROLS);
                break;
            case "MobileFormModel":
                domainTypeName = ResManager.loadKDString("移动表单元模型","KWCDomainModelTypeService_21",BOS_EXT_CONTROLS);
                break;
            case "MobileBillFormModel":
                domainTypeName = ResManager.loadKDString("移动单据元模型","KWCDomainModelTypeService_22",BOS_EXT_CONTROLS);
                break;
            case "KWCFormModel":
                domainTypeName = ResManager.loadKDString("KWC表单模型","KWCDomainModelTypeService_23",BOS_EXT_CONTROLS);
                break;
            default:
                DomainModelType domainModelType = DomainModelType.getDomainModelType(modelType, false);
                if(domainModelType != null && domainModelType.getName() != null)
                    domainTypeName = domainModelType.getName().toString();
                break;
        }
        return domainTypeName;
    }

    /**
     * Turns the schema into a map so it can serve as the CtlSchemaInfo editor's default value.
     */
    private Map<String, Object> serializeCtlSchemaToMap(CtlSchemaInfo ctlSchemaInfo) {

        if (ctlSchemaSerializer == null) {
            ArrayList<IDataEntityType> dts = new ArrayList<>();
            dts.add(OrmUtils.getDataEntityType(CtlSchemaInfo.class));
            ctlSchemaSerializer = new DcJsonSerializer(dts);
        }
        return ctlSchemaSerializer.serializeToMap(ctlSchemaInfo, null);
    }

    static {
        // Runs once when the class loads; these names pass target validation even if
        // DomainModelType cannot resolve them.
        modelTypes.add("DynamicFormModel");
        modelTypes.add("WidgetFormModel");
        modelTypes.add("CardModel");
        modelTypes.add("UserGuideFormModel");
        modelTypes.add("MobUserGuideFormModel");

        modelTypes.add("BillFormModel");
        modelTypes.add("BaseFormModel");

        modelTypes.add("ReportFormModel");
        modelTypes.add("ReportFilterModel");
        modelTypes.add("ParameterFormModel");
        modelTypes.add("ParameterFormModel_public");
        modelTypes.add("MobileFormModel");
        modelTypes.add("MobileBillFormModel");
        modelTypes.add("DesignMobileBillFormModel");
        modelTypes.add("MobileListModel");
        modelTypes.add("QueryListModel");
        modelTypes.add("ReportQueryListModel");
        modelTypes.add("LogBillFormModel");
        modelTypes.add("WideTableBillFormModel");
        modelTypes.add("WideTableBaseFormModel");

        modelTypes.add("KWCFormModel");
    }
}
