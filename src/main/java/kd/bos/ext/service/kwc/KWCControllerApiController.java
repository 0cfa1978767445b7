/*
 * Exposes three OpenAPI POST endpoints for developer-portal work on KWC script controllers. They
 * deploy a controller's XML together with its script, export a controller script through a publish
 * service loaded by class name, and fetch an application's SDK library. Every endpoint checks the
 * caller's developer-portal permission first and reports failures as CustomApiResult codes rather
 * than exceptions. The update path validates all inputs and the isv before opening a new
 * transaction, in which metadata deployment and script push either both succeed or are rolled back
 * together. The current ISV and the SDK service are looked up lazily and cached on the instance.
 */
package kd.bos.ext.service.kwc;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ISVInfo;
import kd.bos.kingscript.api.ScriptLibService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.kwcform.manual.Controller;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.beanutils.MethodUtils;

/**
 * KWC 脚本控制器自定义 API 服务
 */
@ApiController(value = "kwc", desc = "kwc脚本控制器服务接口")
public class KWCControllerApiController {
    /**
     * Entries are written under KWCDomainModelTypeService's logger name.
     */
    private final Log logger = LogFactory.getLog(KWCDomainModelTypeService.class);

    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";

    /**
     * 配置内容最大长度（1M）
     */
    private static final int MAX_CONTENT_LENGTH = 1048576;

    /**
     * Filled on first use by getISVInfo and then reused for the life of this instance.
     */
    private ISVInfo isvInfo = null;
    /**
     * Created on the first call to getSdkLibService.
     */
    private MySDKLibService sdkLibService;

    /**
     * 更新KWC脚本控制器
     * @param metaFile KWC 脚本控制器配置文件
     * @param metaContent KWC脚本控制器配置内容，与metaFile参数二选一
     * @param tsFile KWC 脚本文件
     * @param tsContent KWC 脚本，与tsFile参数二选一
     * @return CustomApiResult 更新结果
     */
    @ApiPostMapping(value = "updateKWCController", desc = "更新KWC脚本控制器")
    public @ApiParam("KWC 脚本控制器配置文件")
    CustomApiResult<String> updateKWCController(
            @ApiParam(value = "KWC脚本控制器配置文件",required = false) OpenApiFile metaFile,
            @ApiParam(value = "KWC脚本控制器配置内容，与metaFile参数二选一",required = false) String metaContent,
            @ApiParam(value = "KWC脚本文件",required = false) OpenApiFile tsFile,
            @ApiParam(value = "KWC脚本内容，与tsFile参数二选一",required = false) String tsContent) {

        // 生产环境下，不允许部署开发门户脚本控制器。
        if (isProdEnv()) {
            // In production the caller gets code 1007 even with permission, before any input is
            // read.
            return CustomApiResult.fail("1007", ResManager.loadKDString("当前是生产环境，不允许上传页面。", "KWCDomainModelTypeService_28", BOS_EXT_CONTROLS));
        }

        // 权限校验。开发门户权限
        PermResult permResult = checkDevportalPermission();
        // Checks run in a fixed order and each returns its own code: permission 1000, missing XML
        // 1001, oversized XML 1003, missing script 1006, missing isv 1004, foreign isv 1005.
        // Nothing is deployed until all of them pass.
        if (!permResult.isOk()) {
            return CustomApiResult.fail("1000", permResult.getMsg());
        }

        // Inline content wins over the file; metaFile is decoded as UTF-8 only when metaContent is
        // blank, so a whitespace-only metaContent also falls back to the file.
        String metaXml = metaContent;
        if (StringUtils.isBlank(metaXml) && metaFile != null) {
            metaXml = new String(metaFile.getFileData(), StandardCharsets.UTF_8);
        }
        if (StringUtils.isBlank(metaXml)) {
            return CustomApiResult.fail("1001", String.format(ResManager.loadKDString("%1$s 与 %2$s 参数均为null。", "KWCControllerApiController_01", BOS_EXT_CONTROLS), "metaContent", "metaFile"));
        }
        if (metaXml.length() > MAX_CONTENT_LENGTH) {
            return CustomApiResult.fail("1003", ResManager.loadKDString("内容超长，最大长度为1M。", "KWCDomainModelTypeService_36", BOS_EXT_CONTROLS));
        }

        String scriptContent = tsContent;
        // The script uses the same precedence: tsContent first, and tsFile only when tsContent is
        // blank.
        if (StringUtils.isBlank(scriptContent) && tsFile != null) {
            scriptContent = new String(tsFile.getFileData(), StandardCharsets.UTF_8);
        }
        if (StringUtils.isBlank(scriptContent)) {
            return CustomApiResult.fail("1006", String.format(ResManager.loadKDString("%1$s 与 %2$s 参数均为null。", "KWCControllerApiController_01", BOS_EXT_CONTROLS), "tsContent", "tsFile"));
        }

        //校验：控件必须填写isv属性，且属性值与当前环境的开发商一致；否则不允许上传
        Controller controller = Controller.fromXML(metaXml);
        // The isv written in the XML must be present and must equal the id of the current
        // environment's developer.
        if (StringUtils.isBlank(controller.getIsv())) {
            return CustomApiResult.fail("1004", ResManager.loadKDString("控件未填写isv属性值。", "KWCDomainModelTypeService_26", BOS_EXT_CONTROLS));
        }
        ISVInfo isv = getISVInfo();
        if (!StringUtils.equals(controller.getIsv(), isv.getId())) {
            return CustomApiResult.fail("1005", ResManager.loadKDString("控件isv值和当前环境的开发商不一致，不允许上传控件。", "KWCDomainModelTypeService_27", BOS_EXT_CONTROLS));
        }

        // Metadata deploy and script push share one new transaction, so a failed push also undoes
        // the metadata deployed just before it.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 脚本控制器元数据更新
                MetadataDeployFile deployFile = new MetadataDeployFile();
                byte[] datas = metaXml.getBytes(StandardCharsets.UTF_8);
                deployFile.setContentBytes(datas); // 元数据内容。
                List<MetadataDeployFile> mdFileList = Collections.singletonList(deployFile);
                KWCControllerDeployServiceImpl service = new KWCControllerDeployServiceImpl();
                service.setFailOnLowVersion(true); // 不允许元数据版本降级。
                MetadataDeployResult metaResult = service.deploy(mdFileList);
                // The detailed deploy log goes only to the server log; the caller gets errorInfo,
                // or a generic message, under code 1099.
                if (!metaResult.isSuccess()) {
                    txHandle.markRollback();

                    if (StringUtils.isNotBlank(metaResult.getLog())) {
                        logger.error("{}", metaResult.getLog());
                    }
                    String errInfo = StringUtils.isNotBlank(metaResult.getErrorInfo())?
                            metaResult.getErrorInfo() : ResManager.loadKDString("意外中断，更新失败。", "KWCDomainModelTypeService_35", BOS_EXT_CONTROLS);
                    return CustomApiResult.fail("1099", errInfo);
                }

                // 脚本控制器脚本更新
                UpdateTScriptImpl updateTScript = new UpdateTScriptImpl(scriptContent, controller);
                // The script is pushed for the parsed controller, and on failure its error code
                // and message are returned unchanged.
                CustomApiResult<Boolean> tsResult = updateTScript.pushScript();
                if (!tsResult.isStatus()) {
                    txHandle.markRollback();
                    return CustomApiResult.fail(tsResult.getErrorCode(), tsResult.getMessage());
                }
            } catch (RuntimeException exp) {
                // Unexpected runtime errors also mark rollback before propagating, so a partial
                // update is never committed.
                txHandle.markRollback();
                throw exp;
            }
        }

        // Success carries an empty string as its data.
        return CustomApiResult.success("");
    }

    /**
     * 下载 KWC 脚本部署文件
     *
     * @param app 业务应用编码，如：bos
     * @param scriptFileName KWC 控制器脚本文件名，*.ts
     * @return 脚本发布结果
     */
    @ApiPostMapping(value = "downloadKWCScript", desc = "下载 KWC 脚本部署文件 (*.ksc)")
    public @ApiParam("脚本文件名") CustomApiResult<String> downloadKWCScript(
            @ApiParam(value = "业务应用编码，如：bos", required = true) String app,
            @ApiParam(value = "KWC 控制器脚本文件名，*.ts", required = true) String scriptFileName) {

        // 权限校验。开发门户权限
        PermResult permResult = checkDevportalPermission();
        // The permission check comes first here too, with code 1000; this endpoint has no
        // production check.
        if (!permResult.isOk()) {
            return CustomApiResult.fail("1000", permResult.getMsg());
        }

        // Both parameters are required and share code 1001, differing only in the parameter named
        // in the message.
        if (StringUtils.isBlank(app)) {
            return CustomApiResult.fail("1001", String.format(ResManager.loadKDString("参数%1$s不能空。", "KWCControllerApiController_02", BOS_EXT_CONTROLS), "app"));
        }
        if (StringUtils.isBlank(scriptFileName)) {
            return CustomApiResult.fail("1001", String.format(ResManager.loadKDString("参数%1$s不能空。", "KWCControllerApiController_02", BOS_EXT_CONTROLS), "scriptFileName"));
        }

        // NOTE: 只能发布控制器自己的脚本。
        Controller controller = new Controller(); // 脚本配置
        controller.setApp(app);
        controller.setScriptFile(scriptFileName);
        // The isv comes from the current environment, never from the request, so the built script
        // class name can only point at this developer's scripts.
        controller.setIsv(getISVInfo().getId());
        String scriptClassName = controller.buildScriptClassName();

        // When the publish service class cannot be resolved, the endpoint answers 2001 instead of
        // throwing.
        Object scriptPublish = createScriptPublishService();

        if (scriptPublish == null) {
            logger.error("class no find：kd.bos.kingscript.openapi.development.PublishService");
            return CustomApiResult.fail("2001", ResManager.loadKDString("脚本发布服务不可用，请稍后重试。", "KWCControllerApiController_03", BOS_EXT_CONTROLS));
        }

        try {
            // 获取脚本内容。
            List<String> scriptClassNames = new ArrayList<>(1);
            scriptClassNames.add(scriptClassName);
            // Arguments are passed as version, app and class-name list, and must fit a publishXML
            // method that accepts (Integer, String, List).
            Object[] args = new Object[3];
            args[0] = 1; // 版本
            args[1] = app;
            args[2] = scriptClassNames;
            // A missing compatible method raises NoSuchMethodException, which is reported as 2004.
            Object result = invokeMethod(scriptPublish, "publishXML", args);
            // A null return yields 2002; any other value is returned after an unchecked cast, and
            // a value of another type fails that cast inside the try and is reported as 2005.
            if (result == null) {
                logger.error("publishXML return null，scriptClassName: {}", scriptClassName);
                return CustomApiResult.fail("2002", ResManager.loadKDString("获取脚本内容失败，脚本可能不存在。", "KWCControllerApiController_04", BOS_EXT_CONTROLS));
            }
            // 返回 result
            return (CustomApiResult<String>)result;
        } catch (NoSuchMethodException e) {
            logger.error("PublishService not exists method: publishXML.", e);
            return CustomApiResult.fail("2004",
                    ResManager.loadKDString("脚本发布服务方法异常，请联系系统管理员。", "KWCControllerApiController_05", BOS_EXT_CONTROLS));
        } catch (Exception e) {
            // Any other failure, including an exception thrown by publishXML itself, is logged
            // with the class name and returned as 2005 with the exception message.
            logger.error("call publishXML fail，scriptClassName: {}", scriptClassName, e);
            return CustomApiResult.fail("2005",
                    String.format(ResManager.loadKDString("下载脚本失败：%1$s", "KWCControllerApiController_06", BOS_EXT_CONTROLS), e.getMessage()));
        }
    }

    /**
     * 获取 KWC SDK
     *
     * @param app 业务应用编码，如：bos
     * @return SDK 获取结果
     */
    @ApiPostMapping(value = "pollKWCSDK", desc = "更新 KWC 控制器可引用 SDK")
    public @ApiParam("SDK下载地址")
    CustomApiResult<Object> pollKWCSdk(
            @ApiParam(value = "业务应用编码，如：bos", required = true) String app) {

        // 权限校验。开发门户权限
        PermResult permResult = checkDevportalPermission();
        // Permission is checked before the app parameter, so an unauthorized call gets 1000 even
        // with a blank app.
        if (!permResult.isOk()) {
            return CustomApiResult.fail("1000", permResult.getMsg());
        }

        if (StringUtils.isBlank(app)) {
            return CustomApiResult.fail("1001", String.format(ResManager.loadKDString("参数%1$s不能空。", "KWCControllerApiController_02", BOS_EXT_CONTROLS), "app"));
        }

        try {
            // The service is created once per instance, and its pollSDK is the only source of the
            // returned data.
            MySDKLibService mySDKLibService = getSdkLibService();
            Object result = mySDKLibService.pollSDK(app);
            // A null from the service gives 2002; anything else is returned unchanged as the
            // success data.
            if (result == null) {
                logger.error("pollSDK return null，appId: {}", app);
                return CustomApiResult.fail("2002", ResManager.loadKDString("获取 SDK 内容失败，请联系系统管理员。", "KWCControllerApiController_07", BOS_EXT_CONTROLS));
            }

            // 返回 result
            return CustomApiResult.success(result);
        } catch (Exception e) {
            // Dispatch errors are caught here and turned into 2005 carrying the exception message.
            logger.error("call pollSDK fail，appId: {}", app, e);
            return CustomApiResult.fail("2005",
                    String.format(ResManager.loadKDString("获取 SDK 失败：%1$s", "KWCControllerApiController_08", BOS_EXT_CONTROLS), e.getMessage()));
        }
    }

    /**
     * 开发门户权限校验
     * @return {@link PermResult} 校验结果
     */
    private PermResult checkDevportalPermission() {
        // Checks the current request's user against one fixed permission item on the
        // developer-portal main entity, under the bos_org view and with no app id.
        long userId = RequestContext.get().getCurrUserId();
        CheckPermissionReq req = new CheckPermissionReq();
        req.setUserId(userId);
        // 开发门户权限点
        req.setPermItemId("47156aff000000ac");
        req.setOrgViewType("bos_org");
        req.setEntityNum("pc_devportal_main");
        req.setAppId(null);

        return PermissionServiceHelper.checkPermission(req);
    }

    /**
     * 获取ISV
     *
     * @return 当前环境的开发商信息
     */
    private ISVInfo getISVInfo() {
        // Looks up the ISV once and keeps it in isvInfo; later calls return the cached object.
        if (isvInfo == null) {
            isvInfo = ISVServiceHelper.getISVInfo();
        }
        return isvInfo;
    }

    /**
     * 是否生产环境。env.type = prod。
     * @return true，是生产环境。
     */
    private boolean isProdEnv() {
        // Only the value "prod" counts as production; an unset property or any other value lets
        // uploads proceed.
        String envType = System.getProperty("env.type");
        return StringUtils.equals("prod", envType);
    }

    /**
     * 创建脚本发布服务 PublishService
     * @return PublishService，类不存在时为 null
     */
    private Object createScriptPublishService() {
        String className = "kd.bos.kingscript.openapi.development.PublishService";
        // A null class means the publish service is unavailable, and callers then receive null.
        Class<?> cls = TypesContainer.getOrRegister(className);
        if (cls == null) {
            return null;
        }

        return TypesContainer.createInstance(cls);
    }

    /**
     * 调用方法。
     * @param object 方法的实例对象
     * @param methodName 要调用的方法名
     * @param args 方法的入参
     * @return 方法的返回值
     * @throws Exception 异常
     */
    private Object invokeMethod(Object object, String methodName, Object[] args) throws Exception {
        // Delegates to commons-beanutils MethodUtils.invokeMethod, which finds a public method
        // whose parameters accept the argument types and calls it reflectively.
        return MethodUtils.invokeMethod(object, methodName, args);
    }

    private MySDKLibService getSdkLibService() {
        if (sdkLibService == null) {
            // The anonymous service forwards to the uploadLib method of the BOS service named
            // after ScriptLibService's simple class name, dispatched to the given app.
            sdkLibService = new MySDKLibService() {
                @Override
                public Object pollSDK(String appId) {
                    return DispatchServiceHelper.invokeBOSService(appId, ScriptLibService.class.getSimpleName(), "uploadLib");
                }
            };
        }

        return sdkLibService;
    }

    /**
     * 获取 SDK 的服务
     */
    public interface MySDKLibService {
        /**
         * getSdkLibService supplies the only implementation used here, and pollKWCSdk treats a
         * null return as failure.
         */
        Object pollSDK(String appId);
    }

}
