/*
 * Validates a KWC page description given as XML and saves it as form and entity metadata. The
 * constructor parses the XML into a Page. update() then checks the page's name, title, app, ISV
 * and controls, and loads the stored form or derives an extension from a parent page. It compares
 * versions, builds the full metadata, and writes the metadata, the business-unit relation and the
 * raw XML in one transaction. checkPage must run before the save steps, because it fills appMeta,
 * which updateBizUnit reads; formMeta is filled by loadOrExtendFormMetadata. Callers are expected
 * to call tryLock first and release afterwards; both address one network mutex keyed by the
 * lowercased page name.
 */
package kd.bos.ext.service.kwc;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.form.FormMetadataCache;
import kd.bos.id.ID;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMetaL;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;
import kd.bos.metadata.kwcform.manual.KWCControl;
import kd.bos.metadata.kwcform.manual.KWCProperty;
import kd.bos.metadata.kwcform.manual.Page;
import kd.bos.metadata.kwcform.manual.Region;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeHelper;
import kd.bos.mutex.DataMutex;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 更新KWC页面元数据。
 */
class UpdatePageImpl {

    /**
     * Resource project key passed to every ResManager lookup, so all messages of this class
     * resolve from the same project.
     */
    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";
    /**
     * Kept verbatim so that saveToConfig stores exactly the text that was parsed.
     */
    private final String xml;
    /**
     * Null when parsing yields no page; update() then fails with code 1002 instead of running the
     * checks.
     */
    private final Page page;

    /**
     * Stored form for this page name, an extension derived from the parent page, or null for a
     * brand new page; set by loadOrExtendFormMetadata.
     */
    private FormMetadata formMeta = null;
    /**
     * Filled by checkAndLoadApp as a side effect of checkPage; updateBizUnit reads it, so the
     * checks must run before saving.
     */
    private AppMetadata appMeta = null;

    /**
     * Non-null only after tryLock succeeded; release uses it to decide whether a lock is held.
     */
    private String lockedDataId = null;

    /**
     * May stay null, which the version check treats the same as failOnLowVersion being false.
     */
    private UpdatePageOption option;

    /**
     * 构造函数。
     *
     * @param xml
     *            页面XML字符串。
     */
    public UpdatePageImpl(String xml) {
        // Rejected here so that the xml field is never null; update() still has to reject blank
        // text.
        if (xml == null) {
            throw new IllegalArgumentException("XML is null.");
        }
        this.xml = xml;
        // Parsing happens once, at construction; all later checks work on this object.
        this.page = Page.fromXML(xml);
        if (page != null) {
            String name = page.getName();
            // name转成小写。
            if (name != null) {
                // Lowercased with a fixed locale so the result does not depend on the server's
                // default locale; for example "MyPage" becomes "mypage". The lock key, the form
                // key and the config row all use this lowercased name.
                page.setName(name.toLowerCase(Locale.ENGLISH));
            }
        }
    }

    /**
     * 获取XML内容。
     *
     * @return XML内容。
     */
    public String getXml() {
        return xml;
    }

    /**
     * 获取页面。
     *
     * @return 页面。
     */
    public Page getPage() {
        return page;
    }

    /**
     * 设置更新选项
     *
     * @param option
     *            选项。
     */
    public void setOption(UpdatePageOption option) {
        this.option = option;
    }

    /**
     * 获取更新选项。
     *
     * @return 更新选项。
     */
    public UpdatePageOption getOption() {
        return this.option;
    }

    /**
     * 先尝试申请互斥。
     *
     * @return 如果申请互斥成功，返回null；否则返回结果。
     */
    public CustomApiResult tryLock() {
        // An unparsable page has no name to lock; update() then answers 1002.
        if (page == null) {
            return null;
        }
        // Builds one request for the page name; release builds the same request, so both address
        // the same lock.
        List<Map<String, Object>> params = buildMutexParams();
        try (DataMutex dataMutex = DataMutex.create()) {
            // Results are keyed by the requested data object id, which is the page name.
            Map<String, Boolean> mutexResults = dataMutex.batchrequire(params);
            Boolean mutexResult = mutexResults.get(page.getName());
            // A missing entry is treated like a refusal, so the caller gets Mutex.1001 and no lock
            // is recorded.
            if (mutexResult == null || !mutexResult) {
                return CustomApiResult.fail("Mutex.1001",
                    ResManager.loadKDString("更新页面出现冲突。", "UpdatePageImpl_01", BOS_EXT_CONTROLS));
            }
            // Recording the name is what lets release know there is something to free.
            lockedDataId = page.getName();
            return null;
        } catch (IOException e) {
            // An I/O failure of the mutex service is reported as Mutex.1009 rather than thrown.
            return CustomApiResult.fail("Mutex.1009",
                ResManager.loadKDString("申请网络互斥时出现异常。", "UpdatePageImpl_02", BOS_EXT_CONTROLS));
        }
    }

    /**
     * 释放互斥。
     */
    public void release() {
        // Does nothing unless tryLock succeeded, so it may be called unconditionally after an
        // attempt that failed.
        if (StringUtils.isNotBlank(lockedDataId)) {
            List<Map<String, Object>> params = buildMutexParams();
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.batchRelease(params);
                // Cleared only after a release that did not throw; if an IOException occurs the id
                // stays set and a later call tries again.
                lockedDataId = null;
            } catch (IOException e) {
                // 忽略异常。
            }
        }
    }

    /**
     * 更新页面。
     *
     * @return 如果成功，Success属性为true；否则返回错误代码和错误消息。
     */
    public CustomApiResult<String> update() {
        // The constructor already excludes null, so only empty or whitespace-only text reaches
        // this branch.
        if (StringUtils.isBlank(xml)) {
            return CustomApiResult.fail("1001",
                ResManager.loadKDString("XML内容为null。", "UpdatePageImpl_03", BOS_EXT_CONTROLS));
        }
        if (getPage() == null) {
            return CustomApiResult.fail("1002", ResManager.loadKDString("Page为null。", "UpdatePageImpl_04", BOS_EXT_CONTROLS));
        }
        // 检查页面属性是否填写规范。
        CustomApiResult pageResult = checkPage();
        // A non-null result is the first failed check; nothing has been loaded or written yet.
        if (pageResult != null) {
            return pageResult;
        }
        // 分析是否是扩展。
        CustomApiResult metaResult = loadOrExtendFormMetadata();
        // Fails only when a parent page is named but missing or not extendable; a plain new page
        // passes with formMeta still null.
        if (metaResult != null) {
            return metaResult;
        }
        // 检查是否可以被覆盖。
        FormMetadata oldFormMeta = formMeta;
        CustomApiResult metaCheckResult = checkOldFormMeta(oldFormMeta);
        // The returned result may also be a success carrying only a message, for an equal or lower
        // version; update returns it without writing anything.
        if (metaCheckResult != null) {
            return metaCheckResult;
        }
        // Builds on the stored or derived metadata, or on null when the page is new.
        FormMetadata newFormMeta = page.buildFullMetadata(oldFormMeta);
        // 获取实体元数据。
        EntityMetadata newEntityMeta = newFormMeta.getEntityMetadata();
        // All three writes below run inside this transaction handle, so a failure in any of them
        // rolls back the others.
        TXHandle txHandle = TX.required();
        try {
            // 保存元数据，保存业务单元关联关系，保存页面XML。
            saveFormMetadata(newFormMeta, newEntityMeta);
            updateBizUnit(newFormMeta.getId(), appMeta, page.getBizUnit());
            saveToConfig(page, xml);
        } catch (Throwable ex) {
            // The transaction is marked for rollback before anything is rethrown; callers still
            // receive the original exception.
            txHandle.markRollback();// 重新抛出异常。
            throw ex;
        } finally {
            // Closing in finally ends the transaction on both paths; without markRollback it
            // commits.
            txHandle.close();
        }
        // An empty string as data tells a real save apart from the skip results of
        // checkOldFormMeta, which carry null data.
        return CustomApiResult.success("");
    }

    /**
     * 检查页面基本属性是否合规。
     *
     * @return 如果合规，返回null，否则返回错误信息。
     */
    private CustomApiResult checkPage() {
        // 检查页面属性name。
        String key = page == null ? null : page.getName();
        // Blank names fail first, so the length and identifier checks below only see non-blank
        // text.
        if (key == null || StringUtils.isBlank(key)) {
            return CustomApiResult.fail("Page.1001",
                ResManager.loadKDString("页面未填写name属性值。", "UpdatePageImpl_05", BOS_EXT_CONTROLS));
        } else if (key.length() > 30) {
            return CustomApiResult.fail("Page.1002",
                String.format(ResManager.loadKDString("页面名称(即name属性)【%1$s】超过了30个字符限制，太长了。", "UpdatePageImpl_06", BOS_EXT_CONTROLS), key));
        } else {
            // The same identifier check is reused for control and property names in checkItems.
            if (!IdentifierValidator.isValidIdentifier(key)) {
                return CustomApiResult.fail("Page.1003", String.format(
                    ResManager.loadKDString("页面名称(即name属性)【%1$s】不符合规范：必须以英文字母开头，只能包含英文字母、数字、下划线。", "UpdatePageImpl_07", BOS_EXT_CONTROLS), key));
            }
        }
        // 检查主标题。
        if (page.getMasterLabel() == null || StringUtils.isBlank(page.getMasterLabel().toString())) {
            return CustomApiResult.fail("Page.1004",
                ResManager.loadKDString("页面未填写主标题，即masterLabel属性值。", "UpdatePageImpl_08", BOS_EXT_CONTROLS));
        }
        // 根据应用ID读取应用元数据。
        CustomApiResult appResult = checkAndLoadApp();
        if (appResult != null) {
            return appResult;
        }
        // 检查所有控件名称。
        CustomApiResult itemsResult = checkItems();
        if (itemsResult != null) {
            return itemsResult;
        }
        // Null means every check passed and update may continue.
        return null;
    }

    /**
     * 检查并读取业务应用。
     *
     * @return 如果合规，返回null，否则返回错误信息。
     */
    private CustomApiResult checkAndLoadApp() {
        // The app attribute holds an app number, which is resolved to an id and then to metadata.
        if (StringUtils.isBlank(page.getApp())) {
            return CustomApiResult.fail("App.1001",
                ResManager.loadKDString("页面未填写业务应用，即app属性值。", "UpdatePageImpl_09", BOS_EXT_CONTROLS));
        }
        String appId = AppReader.getAppIdByNumber(page.getApp());
        // An unknown number and metadata that cannot be loaded share one message but get different
        // codes, App.1002 and App.1003.
        if (StringUtils.isBlank(appId)) {
            return CustomApiResult.fail("App.1002",
                String.format(ResManager.loadKDString("系统找不到业务应用【%1$s】，请检查页面app属性值。", "UpdatePageImpl_10", BOS_EXT_CONTROLS), page.getApp()));
        }
        appMeta = AppReader.loadMeta(appId, false);
        if (appMeta == null) {
            return CustomApiResult.fail("App.1003",
                String.format(ResManager.loadKDString("系统找不到业务应用【%1$s】，请检查页面app属性值。", "UpdatePageImpl_10", BOS_EXT_CONTROLS), page.getApp()));
        }
        // 业务应用仅允许开发商为本人。
        if (!StringUtils.equalsIgnoreCase(page.getIsv(), appMeta.getIsv())) {
            return CustomApiResult.fail("App.1004",
                String.format(ResManager.loadKDString("业务应用【%1$s】属于其他开发商，不允许上传页面。", "UpdatePageImpl_11", BOS_EXT_CONTROLS), page.getApp()));
        }
        return null;
    }

    /**
     * 检查旧版本元数据是否合规。
     *
     * @param oldFormMeta
     *            旧版本元数据。
     * @return 如果合规，返回null，否则返回错误信息。
     */
    private CustomApiResult checkOldFormMeta(FormMetadata oldFormMeta) {
        // Nothing is stored under this name and there is no parent, so there is nothing to
        // overwrite and the check passes.
        if (oldFormMeta == null) {
            return null;
        }
        // 如果已经存在，只允许覆盖同一开发商的KWC页面。
        FormAp formAp = oldFormMeta.getRootAp();
        // Both the model type and the root element type must be KWC; the cast to KWCFormAp below
        // relies on this.
        if (!StringUtils.equals("KWCFormModel", oldFormMeta.getModelType()) || !(formAp instanceof KWCFormAp)) {
            return CustomApiResult.fail("Meta.1001",
                String.format(ResManager.loadKDString("页面【%1$s】已经存在且不是KWC页面，不允许被覆盖。", "UpdatePageImpl_12", BOS_EXT_CONTROLS), page.getName()));
        }
        // 判断ISV是否一致。
        if (!StringUtils.equalsIgnoreCase(oldFormMeta.getIsv(), page.getIsv())) {
            return CustomApiResult.fail("Meta.1002",
                String.format(ResManager.loadKDString("页面【%1$s】属于其他开发商，不允许被覆盖。", "UpdatePageImpl_13", BOS_EXT_CONTROLS), page.getName()));
        }
        KWCFormAp kwcFormAp = (KWCFormAp)formAp;
        // Example with a stored version of 3: page version 4 continues to save; version 3 or 2 is
        // skipped with a success message, or fails with Meta.1003 or Meta.1004 when
        // failOnLowVersion is set.
        if (page.getVersion() > kwcFormAp.getVersion()) {
            // 允许升级。
            return null;
        } else if (page.getVersion() == kwcFormAp.getVersion()) {
            // 版本一致，默认跳过。
            if (getOption() == null || !getOption().isFailOnLowVersion()) {
                // Success with null data plus a message; update returns it at once, so nothing is
                // written.
                CustomApiResult<String> result = CustomApiResult.success(null);// data为空。
                result.setMessage(String.format(
                    ResManager.loadKDString("当前页面版本【%1$s】与目标版本一致，不重复执行", "UpdatePageImpl_23", BOS_EXT_CONTROLS),
                    page.getVersion()));
                return result;
            } else {
                return CustomApiResult.fail("Meta.1003", String.format(
                    ResManager.loadKDString("已存在相同版本（版本号%1$s）的页面元数据，更新失败。请检查版本(属性version，正整数)值。", "UpdatePageImpl_22", BOS_EXT_CONTROLS),
                    page.getVersion()));
            }
        } else if (page.getVersion() < kwcFormAp.getVersion()) {
            // 低版本，默认跳过。
            if (getOption() == null || !getOption().isFailOnLowVersion()) {
                // Same skip result as the equal-version case, but the message reports both
                // versions.
                CustomApiResult<String> result = CustomApiResult.success(null);// data为空。
                result.setMessage(String.format(
                    ResManager.loadKDString("当前页面版本【%1$s】低于目标版本【%2$s】，不重复执行", "UpdatePageImpl_25", BOS_EXT_CONTROLS),
                    page.getVersion(), kwcFormAp.getVersion()));
                return result;
            } else {
                return CustomApiResult.fail("Meta.1004", String.format(
                    ResManager.loadKDString("当前页面版本【%1$s】低于已有版本【%2$s】，更新失败。请检查版本(属性version，正整数)值。", "UpdatePageImpl_24", BOS_EXT_CONTROLS),
                    page.getVersion(), kwcFormAp.getVersion()));
            }
        }
        return null;
    }

    /**
     * 检查子项是否合规。
     *
     * @return 如果合规，返回null，否则返回错误信息。
     */
    private CustomApiResult checkItems() {
        // Returns at the first bad control or property, so only one error is reported per call.
        for (Region region : page.getRegions()) {
            for (KWCControl control : region.getControls()) {
                // Only blank names and the identifier format are checked; the same name used by
                // two controls is not rejected here.
                if (StringUtils.isBlank(control.getName())) {
                    return CustomApiResult.fail("Control.1001",
                        ResManager.loadKDString("未填写控件名称，即name属性值。", "UpdatePageImpl_16", BOS_EXT_CONTROLS));
                }
                if (!IdentifierValidator.isValidIdentifier(control.getName())) {
                    return CustomApiResult.fail("Control.1002", String.format(
                        ResManager.loadKDString("控件名称(即name属性)【%1$s】不符合规范：必须以英文字母开头，只能包含英文字母、数字、下划线。", "UpdatePageImpl_17", BOS_EXT_CONTROLS),
                        control.getName()));
                }
                for (KWCProperty property : control.getPropertys()) {
                    // Properties are checked in order inside each control; the error message names
                    // the owning control.
                    if (StringUtils.isBlank(property.getName())) {
                        return CustomApiResult.fail("Property.1001",
                            String.format(ResManager.loadKDString("控件【%1$s】的属性未填写名称。", "UpdatePageImpl_18", BOS_EXT_CONTROLS), control.getName()));
                    }
                    if (!IdentifierValidator.isValidIdentifier(property.getName())) {
                        return CustomApiResult.fail("Property.1002",
                            String.format(ResManager.loadKDString("控件【%1$s】的属性【%2$s】名称不符合规范：必须以英文字母开头，只能包含英文字母、数字、下划线。", "UpdatePageImpl_19", BOS_EXT_CONTROLS),
                                control.getName(), property.getName()));
                    }
                }
                // TODO：目前子控件、属性的数量没有限制，当然也可以根据需要增加限制。
            }
        }
        return null;
    }

    /**
     * 加载或扩展Form元数据。
     *
     * @return 如果合规，返回null，否则返回错误信息。
     */
    private CustomApiResult loadOrExtendFormMetadata() {
        // 尝试读取原有的元数据。
        formMeta = loadFormMetadata(page.getName());
        if (formMeta != null) {
            return null;
        }
        // 未指定父页面，不是扩展。
        if (StringUtils.isBlank(page.getParent())) {
            return null;
        }
        // 尝试读取父页面的元数据。
        FormMetadata parentMeta = loadFormMetadata(page.getParent());
        // A named parent must exist and must allow extension; otherwise the whole update stops
        // with a Parent error.
        if (parentMeta == null) {
            return CustomApiResult.fail("Parent.1000",
                String.format(ResManager.loadKDString("父页面【%1$s】不存在，请检查parent属性值后再试。", "UpdatePageImpl_20", BOS_EXT_CONTROLS), page.getParent()));
        } else if (!parentMeta.getRootAp().isEnableExtendProperty()) {
            return CustomApiResult.fail("Parent.1001",
                String.format(ResManager.loadKDString("父页面【%1$s】不允许扩展修改，请检查parent属性值后再试。", "UpdatePageImpl_21", BOS_EXT_CONTROLS), page.getParent()));
        } else {
            // From here on the extension is treated like stored metadata, so the version and ISV
            // checks run against it.
            formMeta = createExtFormMeta(parentMeta);
            return null;
        }
    }

    /**
     * 创建标准扩展KWC表单元数据。
     *
     * @param parentMeta
     *            父元数据。
     * @return 扩展表单元数据。
     */
    private FormMetadata createExtFormMeta(FormMetadata parentMeta) {
        // The parent's loaded object is modified in place and returned, not copied.
        FormMetadata extFormMeta = parentMeta;
        EntityMetadata extEntityMeta = extFormMeta.getEntityMetadata();
        String parentId = parentMeta.getId();
        // A new id is generated only the first time; later updates find the extension by its page
        // name through loadFormMetadata.
        String formId = DBServiceHelper.genStringId();
        String path;
        // The path lists ancestor ids separated by commas; for example, a parent P with no path
        // gives "P", and a parent P with path "A" gives "A,P".
        if (StringUtils.isBlank(parentMeta.getInheritPath())) {
            path = parentMeta.getId();
        } else {
            path = parentMeta.getInheritPath() + "," + parentId;
        }
        // 修改扩展信息的开发状态，父ID，页面标识，ISV。
        // 对于预置的实体，注意，继承路径必须指向预制父ID。
        extFormMeta.setDevType("2");
        // Master and parent both point to the direct parent, and the form and entity receive
        // identical values.
        extFormMeta.setMasterId(parentId);
        extFormMeta.setParentId(parentId);
        extFormMeta.setInheritPath(path);
        extFormMeta.setId(formId);
        extFormMeta.setKey(page.getName());
        extFormMeta.setIsv(page.getIsv());
        // Version 0 makes any positive page version newer, so the first upload of an extension
        // passes checkOldFormMeta; for example, version 1 > 0 continues. A parent that is not a
        // KWC page keeps its root, and checkOldFormMeta then refuses it with Meta.1001.
        if (extFormMeta.getRootAp() instanceof KWCFormAp) {
            KWCFormAp formAp = (KWCFormAp)extFormMeta.getRootAp();
            formAp.setVersion(0);// 初始版本是0。
        }
        // 修改扩展信息的开发状态，父ID，页面标识，ISV。
        extEntityMeta.setDevType("2");
        extEntityMeta.setMasterId(parentId);
        extEntityMeta.setParentId(parentId);
        extEntityMeta.setInheritPath(path);
        extEntityMeta.setId(formId);
        extEntityMeta.setKey(page.getName());
        extEntityMeta.setIsv(page.getIsv());
        // The entity is rebound and its new id copied to entityId, so the form refers to the
        // extension's entity, not the parent's.
        extFormMeta.bindEntityMetadata(extEntityMeta);
        extFormMeta.setEntityId(extEntityMeta.getId());
        return extFormMeta;
    }

    /**
     * 根据页面标识获取表单对象元数据； 如果不存在，返回空； 如果存在，继续读取关联的单据对象元数据，并将其绑定到表单对象元数据上。
     *
     * @param formNumber
     *            表单页面标识
     * @return formMetadata 表单对象元数据
     */
    private FormMetadata loadFormMetadata(String formNumber) {
        // A blank number is treated as "not found" instead of being queried.
        if (StringUtils.isBlank(formNumber)) {
            return null;
        }
        FormMetadata formMeta = null;
        // The number is resolved to an id first; no id means the form does not exist and null is
        // returned.
        String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
        if (StringUtils.isNotBlank(formId)) {
            formMeta = (FormMetadata)MetadataDao.readMeta(formId, MetaCategory.Form);
            if (formMeta == null) {
                return null;
            }
            String entityId = formMeta.getEntityId();
            // The entity is read and bound only when the form names one; otherwise the form is
            // returned without an entity.
            if (StringUtils.isNotBlank(entityId)) {
                EntityMetadata entityMeta = (EntityMetadata)MetadataDao.readMeta(entityId, MetaCategory.Entity);
                formMeta.bindEntityMetadata(entityMeta);
            }
            return formMeta;
        }
        return formMeta;
    }

    /**
     * 更新页面和应用的关联关系。
     *
     * @param formId
     *            页面ID。
     * @param appMeta
     *            所属应用。
     * @param bizUnitNumber
     *            业务单元编码。
     */
    private void updateBizUnit(String formId, AppMetadata appMeta, String bizUnitNumber) {
        // One relation row per form is expected; at most one primary key is fetched.
        QFilter filter = new QFilter("form", "=", formId);
        List<Object> ids =
            QueryServiceHelper.queryPrimaryKeys("bos_devportal_unitrelform", new QFilter[] {filter}, null, 1);
        DynamicObject dObject = null;
        // An existing row is loaded and updated in place; a new one is created only when none
        // matches.
        if (ids.isEmpty()) {
            dObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
        } else {
            dObject = BusinessDataServiceHelper.loadSingle(ids.get(0), "bos_devportal_unitrelform");
        }
        String bizUnitId = null;
        // The requested unit number is matched against the app's function packets, ignoring case,
        // and the first match wins.
        if (StringUtils.isNotBlank(bizUnitNumber)) {
            for (AppFunctionPacketElement unit : appMeta.getAppFunctionPackets()) {
                if (StringUtils.equalsIgnoreCase(unit.getNumber(), bizUnitNumber)) {
                    bizUnitId = unit.getId();
                    break;
                }
            }
        }
        // 如果没有找到业务单元，沿用已有关联的业务单元。
        if (StringUtils.isBlank(bizUnitId)) {
            // Fallback order: the requested unit, then the unit already stored on the relation,
            // then the app's first unit; if the app has none, bizunit stays empty.
            bizUnitId = dObject.getString("bizunit");
        }
        // 还是找不到，就取第一个单元。
        if (StringUtils.isBlank(bizUnitId)) {
            if (!appMeta.getAppFunctionPackets().isEmpty()) {
                bizUnitId = appMeta.getAppFunctionPackets().get(0).getId();
            }
        }
        // appMeta comes from checkAndLoadApp, so this runs only after the page checks.
        dObject.set("bizapp", appMeta.getId());
        dObject.set("bizunit", bizUnitId);
        dObject.set("form", formId);
        SaveServiceHelper.save(new DynamicObject[] {dObject});
    }

    /**
     * 保存表单元数据。
     *
     * @param formMeta
     *            表单元数据
     * @param entityMetadata
     *            实体元数据
     */
    private void saveFormMetadata(FormMetadata formMeta, EntityMetadata entityMetadata) {
        String formId = formMeta.getId();
        String formNumber = formMeta.getKey();
        // For an extension the master's id and number are used, so the caches cleared below are
        // the master's entries.
        if (StringUtils.equals("2", formMeta.getDevType())) {
            formId = formMeta.getMasterId();
            formNumber = MetadataDao.getNumberById(formId);
        }

        MetaRebuilder metaRebuilder = new MetaRebuilder(new StandUpgradeStrategy());
        // Runtime metadata for the form id is deleted and the caches are cleared before the design
        // data is written.
        metaRebuilder.delRuntimeMeta(new String[] {formId});
        MetadataService metadataService = (MetadataService)ServiceFactory.getService(MetadataService.class);
        // 清除元数据服务缓存
        metadataService.removeCache(formNumber);
        // 清除表单缓存
        FormMetadataCache.removeLocalCache(formNumber);
        EntityMetadataCache.removeDataEntityTypeLocalCache(formId);
        // 集中保存
        KWCMetadataWriter kwcMetadataWriter = new KWCMetadataWriter();
        // Design metadata for the form and entity is replaced as one set of writes inside the
        // caller's transaction.
        kwcMetadataWriter.saveKWCMetadata(formMeta, entityMetadata);
    }

    /**
     * 自有实体类型 DB 的数据保存
     */
    private static class KWCMetadataWriter extends MetadataWriter {

        public KWCMetadataWriter() {
            // Passes the KWC model type to the base writer.
            super("KWCFormModel");

        }

        public void saveKWCMetadata(FormMetadata formMeta, EntityMetadata entityMeta) {

            // 转为DesignMeta
            List<AbstractDesignMeta> designDatas = convertToDesignMeta(new AbstractMetadata[] {formMeta, entityMeta});
            String formId = null;
            String bizAppId = null;
            boolean hasMultiLanguage = false;
            // With more than two records, they are grouped by concrete class so each class gets
            // one batch delete and one batch save; with two or fewer, each record is deleted and
            // saved on its own.
            if (designDatas.size() > 2) {
                Map<Class<?>, List<DesignMetaL>> clzToDesignMetaLMap = new HashMap<>(3);
                Map<Class<?>, List<AbstractDesignMeta>> clzToDesignMetaMap = new HashMap<>(3);
                for (AbstractDesignMeta dmeta : designDatas) {
                    Class<?> metaClass = dmeta.getClass();
                    if (dmeta instanceof DesignMetaL) {
                        clzToDesignMetaLMap.putIfAbsent(metaClass, new ArrayList<>(3));
                        clzToDesignMetaLMap.get(metaClass).add((DesignMetaL)dmeta);
                    } else {
                        clzToDesignMetaMap.putIfAbsent(metaClass, new ArrayList<>(3));
                        clzToDesignMetaMap.get(metaClass).add(dmeta);
                    }
                    // The multilingual form record supplies the id used to clear the language
                    // resource cache at the end.
                    if (dmeta instanceof DesignFormMetaL) {
                        formId = dmeta.getId();
                        hasMultiLanguage = true;
                    }

                    if (dmeta instanceof DesignFormMeta) {
                        bizAppId = ((DesignFormMeta)dmeta).getBizappId();
                    }
                }
                for (Map.Entry<Class<?>, List<DesignMetaL>> entry : clzToDesignMetaLMap.entrySet()) {
                    IDataEntityType dt = OrmUtils.getDataEntityType(entry.getKey());
                    // Multilingual rows use no upgrade strategy or app group, unlike the plain
                    // rows below, which use the writer's own.
                    dt = UpgradeHelper.getDataEntityType(dt, null, null);
                    batchDelFormLangForKWC(dt, entry.getValue());
                    List<AbstractDesignMeta> data = new ArrayList<>(entry.getValue().size());
                    data.addAll(entry.getValue());
                    batchSaveDesignMeta(dt, data);
                }

                for (Map.Entry<Class<?>, List<AbstractDesignMeta>> entry : clzToDesignMetaMap.entrySet()) {
                    IDataEntityType dt = OrmUtils.getDataEntityType(entry.getKey());
                    dt = UpgradeHelper.getDataEntityType(dt, getUpgradeStrategy(), getAppGroup());
                    // Existing rows are deleted before saving, so saving replaces the rows instead
                    // of adding to them.
                    batchDeleteDesignMeta(dt, entry.getValue());
                    batchSaveDesignMeta(dt, entry.getValue());
                }
            } else {
                // All deletes run before any save.
                for (AbstractDesignMeta dmeta : designDatas) {
                    deleteDesignMeta(dmeta);
                }
                for (AbstractDesignMeta dmeta : designDatas) {
                    saveDesignMeta(dmeta);
                    if (dmeta instanceof DesignFormMeta) {
                        bizAppId = ((DesignFormMeta)dmeta).getBizappId();
                    }
                    if (dmeta instanceof DesignFormMetaL) {
                        hasMultiLanguage = true;
                        formId = dmeta.getId();
                    }
                }
            }
            // The language cache is cleared only when a multilingual form record was written.
            if (hasMultiLanguage) {
                MetadataDao.clearLangResourceCache(formId, bizAppId);
            }
        }

        private static void batchDelFormLangForKWC(IDataEntityType metadataType, List<DesignMetaL> metaLList) {
            // The table name comes from the entity type's alias; rows are matched by id and
            // locale.
            String delSql = String.format("delete from %s where fid = ? and FLOCALEID=? ", metadataType.getAlias());
            List<Object[]> paramList = new ArrayList<>(metaLList.size());
            for (DesignMetaL metaL : metaLList) {
                SqlParameter[] params = new SqlParameter[2];
                SqlParameter[] jsonParams = new SqlParameter[2];
                // BIGINT ids are parsed as long, any other key type is bound as text.
                if (metadataType.getPrimaryKey() != null && metadataType.getPrimaryKey().getDbType() == Types.BIGINT) {
                    params[0] = new SqlParameter(":FID", Types.BIGINT, Long.valueOf(metaL.getId()));
                } else {
                    params[0] = new SqlParameter(":FID", Types.VARCHAR, metaL.getId());
                }

                params[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, metaL.getLocaleId());
                paramList.add(params);

                // For a record that is not itself a JSON reference, a second row is deleted as
                // well: by default its locale is the record's locale plus "_J" (for example
                // "zh_CN" becomes "zh_CN_J"); a JSON resource already fetched supplies its own
                // locale.
                if (!metaL.isRefJson()) {
                    jsonParams[0] = params[0];
                    String localeId = metaL.getLocaleId() + "_J";
                    if (metaL.getRefJsonRes() != null) {
                        // 如果sql fetch过json资源，则直接用，防止覆盖正确数据
                        localeId = metaL.getRefJsonRes().getLocaleId();
                    }
                    jsonParams[1] = new SqlParameter(":FLOCALEID", Types.VARCHAR, localeId);
                    paramList.add(jsonParams);
                }
            }

            // All deletes go out as one batch on the route chosen below.
            DB.executeBatch(getDbRouteForKWC(metadataType), delSql, paramList);
        }

        private static DBRoute getDbRouteForKWC(IDataEntityType metaType) {
            String dbRouteKey = metaType.getDBRouteKey();
            // A blank route key falls back to the metadata database.
            return StringUtils.isBlank(dbRouteKey) ? DBRoute.meta : DBRoute.of(dbRouteKey);
        }

    }

    /**
     * 保存到配置表中。
     *
     * @param page
     *            页面。
     * @param xml
     *            原始xml。
     */
    private void saveToConfig(Page page, String xml) {
        // Deleting by name before inserting keeps at most one config row per page, so the XML
        // stored last replaces earlier versions.
        String deleteSql = "delete from t_dm_kwcconfig where fname = ? and fentitynumber='bos_devp_kwcpage'";
        DB.execute(DBRoute.meta, deleteSql, new Object[] {page.getName()});
        String insertSql =
            "insert into t_dm_kwcconfig(fid,fname,fmasterlabel,fisv,fmoduleid,fxml_tag,fentitynumber) values(?,?,?,?,?,?,'bos_devp_kwcpage')";
        // Every save inserts a row with a fresh id; the module column gets the app number, not the
        // app id.
        DB.execute(DBRoute.meta, insertSql,
            new Object[] {ID.genLongId(), page.getName(), page.getMasterLabel().toString(), page.getIsv(), page.getApp(),
                xml});
    }

    /**
     * tryLock and release both call this, so the lock key is always the current page name.
     */
    private List<Map<String, Object>> buildMutexParams() {
        List<Map<String, Object>> params = new ArrayList<Map<String, Object>>(1);
        Map<String, Object> param = new HashMap<String, Object>(5);
        params.add(param);
        param.put("entityKey", "bos_devp_kwcconfig");
        param.put("groupId", "default_netctrl");
        param.put("operationKey", "update");
        param.put("dataObjId", page.getName());
        // The request is marked strict and uses the update operation key in the default
        // network-control group.
        param.put("isStrict", true);
        return params;
    }
}
