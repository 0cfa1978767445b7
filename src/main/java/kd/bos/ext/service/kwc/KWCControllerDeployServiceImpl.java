/*
 * Deploys controller script metadata from XML. Each file's content is parsed into a Controller and
 * its version is compared with the record already stored for the same isv, app and name. If it
 * passes, the Controller is validated and then inserted or overwritten in bos_devp_kwcconfig
 * inside a transaction. checkVersion reads the stored XML back through loadExistKWCController.
 * validate gathers every rule violation before throwing once, and save wraps saveToConfig so that
 * a failing save rolls back. The failOnLowVersion flag decides whether an equal or older version
 * throws or is skipped with a success result. Any exception ends the whole batch and is reported
 * in the returned result.
 */
package kd.bos.ext.service.kwc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.metadata.kwcform.manual.Controller;
import kd.bos.metadata.kwcform.manual.Method;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.IMetadataDeployService;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * KWC脚本包元数据的XML部署。
 *
 */
public class KWCControllerDeployServiceImpl implements IMetadataDeployService {

    /**
     * Resource group passed to ResManager.loadKDString for every message in this class.
     */
    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";
    /** KWC脚本包元数据信息保存的实体 */
    private static final String ENTITY_NUMBER_CONFIG = "bos_devp_kwcconfig";
    /** 脚本包名字 */
    private static final String KEY_NAME = "name";
    /** 开发商编码 */
    private static final String KEY_ISV = "isv";
    /** 模块ID，即应用编码*/
    private static final String KEY_MODULEID = "moduleid";
    /** XML模型（标签字段）*/
    private static final String KEY_XML_TAG = "xml_tag";
    /** 元数据类型*/
    private static final String KEY_ENTITY_TYPE = "entitynumber";
    /** 路由Url地址 */
    private static final String KEY_URL = "url";

    /** 元数据类型*/
    private static final String ENTITY_TYPE = "bos_devp_kwctscontroller";

    /** 低于当前版本时是否失败 */
    private boolean failOnLowVersion;

    public boolean isFailOnLowVersion() {
        return failOnLowVersion;
    }

    /**
     * Set this before deploy. With the default false, an equal or older version is skipped and
     * reported as success instead of failing.
     */
    public void setFailOnLowVersion(boolean failOnLowVersion) {
        this.failOnLowVersion = failOnLowVersion;
    }

    /**
     * Files are handled in list order. An empty list returns success without reading or writing
     * anything.
     */
    @Override
    public MetadataDeployResult deploy(List<MetadataDeployFile> fileList) {
        MetadataDeployResult deployResult = new MetadataDeployResult();
        if (fileList.isEmpty()) {
            deployResult.setSuccess(true);
            return deployResult;
        }

        // A parse, validation or save error on any file jumps to the catch below, so the remaining
        // files are never processed.
        try {
            for (MetadataDeployFile deployFile : fileList) {
                String content = deployFile.getContent();
                Controller controller = Controller.fromXML(content);
                // A non-null result means a stored record exists with an equal or higher version
                // and failOnLowVersion is false. When the flag is true, checkVersion throws
                // instead.
                MetadataDeployResult checkVersionResult = checkVersion(controller);
                if (checkVersionResult != null) {
                    // Only a single-file deploy returns the skip notice. In a batch the skip is
                    // silent. For example, with three files where the second is older, the first
                    // and third are saved and the skip message is not returned.
                    if (fileList.size() == 1) {
                        return checkVersionResult;
                    }
                    continue;
                }

                validate(controller);
                save(controller, content);
            }

            deployResult.setSuccess(true);
            return deployResult;
        } catch (Exception e) {
            // The exception message becomes errorInfo and the full stack trace, printed into a
            // string, becomes the log.
            deployResult.setSuccess(false);
            deployResult.setErrorInfo(e.getMessage());
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            deployResult.setLog(sw.toString());
            return deployResult;
        }
    }

    /**
     * Collects every problem into an insertion-ordered set, then throws one RuntimeException
     * joining them with newlines. The same message from several methods, such as a missing
     * method.name, therefore appears only once, and messages keep the order in which they were
     * checked.
     */
    private void validate(Controller controller) {
        Set<String> errorList = new LinkedHashSet<>(16);
        if (StringUtils.isBlank(controller.getName())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), KEY_NAME));
        }
        if (!IdentifierValidator.isValidIdentifier(controller.getName())) {
            errorList.add(String.format(ResManager.loadKDString("脚本名称(即name属性)【%1$s】不符合规范：必须以英文字母开头，只能包含英文字母、数字、下划线。",
                    "KWCControllerDeployServiceImpl_05", BOS_EXT_CONTROLS), controller.getName()));
        }
        if (StringUtils.isBlank(controller.getApp())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "app"));
        }
        if (StringUtils.isBlank(controller.getIsv())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), KEY_ISV));
        }
        if (StringUtils.isBlank(controller.getUrl())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), KEY_URL));
        }
        // The boolean result is ignored and only the added messages matter. A null URL gets both
        // the required message above and the prefix message.
        checkUrl(controller, errorList);

        if (StringUtils.isBlank(controller.getScriptFile())) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "scriptFile"));
        }
        // Also runs when scriptFile is blank, so a blank scriptFile adds both the required message
        // and the mismatch message.
        checkScriptFile(controller, errorList);

        // An empty method list adds one message, and the loop below then has nothing to check.
        if (controller.getMethods().isEmpty()) {
            errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "methods"));
        }
        for (Method method : controller.getMethods()) {
            if (StringUtils.isBlank(method.getName())) {
                errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "method.name"));
            }
            if (StringUtils.isBlank(method.getHttpMethod())) {
                errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "method.httpMethod"));
            }
            // A null permission is itself an error. A permission marked permit-all needs no
            // entityNumber or permItemId; any other permission needs both.
            if (method.getPermission() == null) {
                errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "method.permission"));
            } else if (!method.getPermission().isPermitAll()) {
                if (StringUtils.isBlank(method.getPermission().getEntityNumber())) {
                    errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "method.permission.entityNumber"));
                }
                if (StringUtils.isBlank(method.getPermission().getPermItemId())) {
                    errorList.add(String.format(ResManager.loadKDString("%1$s必须录入。", "KWCDomainModelTypeService_7", BOS_EXT_CONTROLS), "method.permission.permItemId"));
                }
            }
        }

        if (!errorList.isEmpty()) {
            StringBuilder sb = new StringBuilder(16);
            for (String s : errorList) {
                sb.append(s).append("\n");
            }
            // Drops the trailing newline. The set is non-empty here, so the builder always has at
            // least one character.
            sb.deleteCharAt(sb.length() - 1);
            throw new RuntimeException(sb.toString());
        }
    }

    /**
     * 检验路由Url地址
     */
    private boolean checkUrl(Controller controller, Set<String> errorList) {
        // Expected prefix is "/kd" when IsvUtil recognises the isv, otherwise "/" plus the isv.
        // For example, isv "abc" gives "/abc".
        String prefix = "/" + (IsvUtil.isKingdeeIsv(controller.getIsv()) ? "kd" : controller.getIsv());
        // URL地址必须以开发商和业务应用【%1$s】为前缀，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}
        String errMsg = String.format(ResManager.loadKDString("URL地址必须以开发商和业务应用【%1$s】为前缀，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}",
                "KWCControllerDeployServiceImpl_01", BOS_EXT_CONTROLS), prefix);
        String clientUrl = controller.getUrl();
        if (clientUrl == null) {
            errorList.add(errMsg);
            return false;
        }
        // Requires a slash after the prefix, so with prefix "/abc" a URL such as "/abcd/app/x" is
        // rejected.
        if (!clientUrl.startsWith(prefix + "/")) {
            errorList.add(errMsg);
            return false;
        }
        // The leading slash is removed so split does not produce an empty first segment, and one
        // trailing slash is removed. For example, "/abc/app/orders/" becomes "abc/app/orders",
        // which gives three segments.
        clientUrl = clientUrl.substring(1);
        if (clientUrl.endsWith("/")) {
            clientUrl = clientUrl.substring(0, clientUrl.length() - 1);
        }
        String[] pathSegments = clientUrl.split("/");
        // Two or fewer segments means only vendor and app were given, as in "/abc/app", which is
        // rejected. The app segment itself is never compared with controller.getApp(); only the
        // segment count is checked.
        if (pathSegments.length <= 2) {
            errMsg = ResManager.loadKDString("URL地址除了要有开发商和业务应用之外，还必须有自定义子目录或资源复数，格式说明：/{开发商}/{应用标识}[/自定义子目录]/{资源复数}",
                    "KWCControllerDeployServiceImpl_02", BOS_EXT_CONTROLS);
            errorList.add(errMsg);
            return false;
        }

        return true;
    }

    /**
     * 检验脚本文件
     */
    private boolean checkScriptFile(Controller controller, Set<String> errorList) {
        // Accepts a scriptFile equal to the name or to the name plus ".ts". For example, name
        // "Orders" accepts "Orders" and "Orders.ts". Anything else adds a message suggesting
        // "Orders.ts".
        String name = controller.getName();
        String scriptFile = controller.getScriptFile();
        if (StringUtils.equals(name, scriptFile)) {
            return true;
        }
        if (StringUtils.equals(name + ".ts", scriptFile)) {
            return true;
        }

        // 请保持脚本名称(即name属性)与脚本文件名(即scriptFile属性)一致，避免因为名称不一致而出现的混乱，建议把脚本文件名改为【%1$s】。
        String errMsg = String.format(ResManager.loadKDString("请保持脚本名称(即name属性)与脚本文件名(即scriptFile属性)一致，避免因为名称不一致而出现的混乱，建议把脚本文件名改为【%1$s】。",
                "KWCControllerDeployServiceImpl_06", BOS_EXT_CONTROLS), name + ".ts");
        errorList.add(errMsg);
        return false;
    }

    /**
     * 版本检查。
     * 如果当前版本低于或等于实体中的版本号时，根据设置返回提示或异常。
     */
    private MetadataDeployResult checkVersion(Controller controller) {
        // No stored record, blank stored XML or unparsable stored XML all give null, so the file
        // is treated as new and deployment proceeds.
        Controller existController = loadExistKWCController(controller);
        if (existController == null) {
            return null;
        }

        // Worked cases: stored 3 and new 3 takes the equal branch; new 2 takes the lower branch;
        // new 4 falls through to null, and the file is validated and saved.
        int newVersion = controller.getVersion();
        int existVersion = existController.getVersion();
        if (newVersion == existVersion) {
            if (this.failOnLowVersion) {
                // deploy catches this, turns it into a failed result and stops the batch.
                throw new RuntimeException(String.format(ResManager.loadKDString(
                        "已存在相同版本（版本号%1$s）的脚本元数据，更新失败。请检查版本(属性version，正整数)值。",
                        "KWCControllerDeployServiceImpl_03", BOS_EXT_CONTROLS), controller.getVersion()));
            }

            // Reported as success, with errorInfo carrying only the skip notice rather than an
            // error.
            MetadataDeployResult result = new MetadataDeployResult();
            result.setSuccess(true);
            result.setErrorInfo(
                String.format(ResManager.loadKDString("当前脚本版本【%1$s】等于已有版本，已跳过部署。",
                        "KWCControllerDeployServiceImpl_07", BOS_EXT_CONTROLS), newVersion));
            return result;
        }
        if (newVersion < existVersion) {
            if (this.failOnLowVersion) {
                throw new RuntimeException(String.format(ResManager.loadKDString(
                        "当前脚本元数据版本【%1$s】低于已有版本【%2$s】，更新失败。请检查版本(属性version，正整数)值。",
                        "KWCControllerDeployServiceImpl_04", BOS_EXT_CONTROLS), newVersion, existVersion));
            }

            MetadataDeployResult result = new MetadataDeployResult();
            result.setSuccess(true);
            result.setErrorInfo(
                String.format(ResManager.loadKDString("当前脚本版本【%1$s】低于已有版本【%2$s】，已跳过部署。",
                        "KWCControllerDeployServiceImpl_08", BOS_EXT_CONTROLS), newVersion, existVersion));
            return result;

        }

        return null;
    }

    /**
     * TX.required supplies the transaction scope, which try-with-resources closes. On failure the
     * handle is marked for rollback before rethrowing, so the caller still sees the exception and
     * no partial write is committed.
     */
    private void save(Controller controller, String content) {
        try (TXHandle txHandle = TX.required()) {
            try {
                saveToConfig(controller, content);
            } catch (Exception ex) {
                txHandle.markRollback();
                throw ex;
            }
        }
    }

    /**
     * Updates the existing record or creates a new one, keyed by isv, module id, name and entity
     * type. These four filters must stay identical to those in loadExistKWCController; otherwise
     * the version check would read a different record than the one being overwritten.
     */
    private void saveToConfig(Controller controller, String xml) {
        QFilter isvFilter = new QFilter(KEY_ISV, "=", controller.getIsv());
        QFilter appFilter = new QFilter(KEY_MODULEID, "=", controller.getApp());
        QFilter nameFilter = new QFilter(KEY_NAME, "=", controller.getName());
        QFilter typeFilter = new QFilter(KEY_ENTITY_TYPE, "=", ENTITY_TYPE);

        // At most one primary key is fetched. If a match exists it is loaded and overwritten;
        // otherwise a new object is created.
        List<Object> pkValues =
            QueryServiceHelper.queryPrimaryKeys(ENTITY_NUMBER_CONFIG, new QFilter[] {isvFilter, appFilter, nameFilter, typeFilter}, null, 1);
        DynamicObject obj = null;
        if (pkValues != null && !pkValues.isEmpty()) {
            obj = BusinessDataServiceHelper.loadSingle(pkValues.get(0), ENTITY_NUMBER_CONFIG);
        } else {
            obj = BusinessDataServiceHelper.newDynamicObject(ENTITY_NUMBER_CONFIG);
        }

        obj.set(KEY_ISV, controller.getIsv());
        obj.set(KEY_MODULEID, controller.getApp());
        obj.set(KEY_NAME, controller.getName());
        // The raw XML is stored unchanged so the next deploy can parse it back in
        // loadExistKWCController for the version comparison.
        obj.set(KEY_XML_TAG, xml);
        obj.set(KEY_ENTITY_TYPE, ENTITY_TYPE);
        obj.set(KEY_URL, controller.getUrl());

        SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    /**
     * 加载已存在的脚本包
     */
    private Controller loadExistKWCController(Controller controller) {
        QFilter isvFilter = new QFilter(KEY_ISV, "=", controller.getIsv());
        QFilter appFilter = new QFilter(KEY_MODULEID, "=", controller.getApp());
        QFilter nameFilter = new QFilter(KEY_NAME, "=", controller.getName());
        QFilter typeFilter = new QFilter(KEY_ENTITY_TYPE, "=", ENTITY_TYPE);

        // Only the xml_tag field is loaded, and only the first matching row is used.
        DynamicObject[] objs =
            BusinessDataServiceHelper.load(ENTITY_NUMBER_CONFIG, KEY_XML_TAG, new QFilter[] {isvFilter, appFilter, nameFilter, typeFilter});
        if (objs == null || objs.length == 0) {
            return null;
        }

        // Any Throwable while reading or parsing yields null. A corrupted stored record is
        // therefore treated as absent, and the next save overwrites it.
        try {
            String xml = objs[0].getString(KEY_XML_TAG);
            if (StringUtils.isBlank(xml)) {
                return null;
            }
            return Controller.fromXML(xml);
        } catch (Throwable exp) {
            return null;
        }
    }
}
