/*
 * Pushes the TypeScript source text of one control to a script service as a single script, keyed
 * by the class name the control builds. pushScript first looks up an ide_pluginscript record with
 * that class name. If one exists, it must have script type "30" and the same isv as the control,
 * or a failure result is returned and nothing is pushed. The service class is resolved by name
 * through TypesContainer, and its doMsPushScripts method is called by reflection. The script goes
 * in the add map when it is new and in the update map when it already exists. Every outcome,
 * exceptions included, is returned as a CustomApiResult and never thrown.
 */
package kd.bos.ext.service.kwc;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.kwcform.manual.Controller;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.beanutils.MethodUtils;

class UpdateTScriptImpl {

    private static final Log logger = LogFactory.getLog(UpdateTScriptImpl.class);
    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";
    private static final String IDE_PLUGINSCRIPT = "ide_pluginscript";
    /**
     * Script text exactly as supplied; it is sent unchanged as the value in the pushed map.
     */
    private final String tsContent;
    private final Controller controller;

    /**
     * 构造函数
     * @param tsContent ts文件内容
     * @param controller 控件
     */
    public UpdateTScriptImpl(String tsContent, Controller controller) {
        this.tsContent = tsContent;
        this.controller = controller;
    }

    /**
     * 推送脚本
     * <p>主要步骤：</p>
     * <li>检查文件是否存在，是否支持替换</li>
     * <li>调用推送方法</li>
     * <br />
     *
     * @return 推送结果
     */
    public CustomApiResult<Boolean> pushScript() {
        // One class name serves both the lookup and the key of the pushed map, so a push counts as
        // an update only when a record's classname matches exactly.
        String className = controller.buildScriptClassName();
        DynamicObject existingScript = this.findScriptByClassName(className);

        // 判断是否存在并校验是否可以替换
        if (existingScript != null) {
            String scriptType = existingScript.getString("cbox_script_type");
            // Because the literal is compared first, a null script type also fails here with code
            // 2001 instead of throwing.
            if (!"30".equals(scriptType)) {
                return CustomApiResult.fail(
                        "2001",
                        ResManager.loadKDString("已存在相同路径的脚本文件，脚本类型不一致，不允许覆盖。", "UpdateTScriptImpl_02",
                                BOS_EXT_CONTROLS));
            }
            String isv = existingScript.getString("isv");
            // A record owned by a different isv is never overwritten; the push stops with code
            // 2002.
            if (!StringUtils.equals(isv, controller.getIsv())) {
                return CustomApiResult.fail(
                        "2002",
                        ResManager.loadKDString("已存在相同路径的脚本文件，开发商不一致，不允许覆盖。", "UpdateTScriptImpl_03",
                                BOS_EXT_CONTROLS));
            }
        }

        // 脚本推送服务
        Object scriptService = this.createScriptPushService();
        // A null service means the class could not be resolved, so the push is refused with 3001
        // before any map is built.
        if (scriptService == null) {
            return CustomApiResult.fail(
                    "3001",
                    ResManager.loadKDString("脚本推送服务不可用，请稍后重试。", "UpdateTScriptImpl_04", BOS_EXT_CONTROLS));
        }
        try {
            // 推送脚本
            // 关于扩展参数：
            //   key: throwCompileExcept -- 是否抛出编译异常
            //   key: clientType -- 固定传入vscode
            //   key: isDecode -- 固定传入true
            Map<String, Map<String, String>> addScriptsByApp = new HashMap<>(1);
            Map<String, Map<String, String>> updateScriptsByApp = new HashMap<>(1);
            // The delete map is always empty: this path only ever adds or updates one script.
            Map<String, List<String>> deleteScriptsByApp = new HashMap<>(0);
            Map<String, Object> extraParam = new HashMap<>(3);
            extraParam.put("throwCompileExcept", true);
            extraParam.put("clientType", "vscode");
            extraParam.put("isDecode", true);

            // 构造脚本数据
            Map<String, String> scriptMap = new HashMap<>(2);
            scriptMap.put(className, this.tsContent);

            // Exactly one of the two maps gets an entry, keyed by the application id, so the
            // service sees either a new script or a replacement and never both.
            if (existingScript == null) {
                addScriptsByApp.put(this.readBizAppId(), scriptMap);
            } else {
                updateScriptsByApp.put(this.readBizAppId(), scriptMap);
            }

            // 调用推送方法
            this.invokeMethod(
                    scriptService, "doMsPushScripts",
                    new Object[]{addScriptsByApp, updateScriptsByApp, deleteScriptsByApp, extraParam});
            return CustomApiResult.success(true);
        } catch (NoSuchMethodException e) {
            // MethodUtils throws this when the service has no accessible doMsPushScripts that
            // accepts these four arguments.
            return CustomApiResult.fail(
                    "4001",
                    ResManager.loadKDString("脚本推送服务方法不存在，请联系系统管理员。", "UpdateTScriptImpl_05",
                            BOS_EXT_CONTROLS));
        } catch (InvocationTargetException e) {
            // The service's own exception is unwrapped so that the caller sees its message rather
            // than the reflective wrapper's.
            Throwable exp = e.getTargetException();
            logger.error("脚本推送异常", exp);
            return CustomApiResult.fail(
                    "4002",
                    String.format(
                            ResManager.loadKDString("脚本推送异常：%1$s", "UpdateTScriptImpl_06", BOS_EXT_CONTROLS),
                            exp.getMessage()));
        } catch (Exception e) {
            logger.error("脚本推送异常", e);
            return CustomApiResult.fail(
                    "4003",
                    String.format(
                            ResManager.loadKDString("脚本推送异常：%1$s", "UpdateTScriptImpl_06", BOS_EXT_CONTROLS),
                            e.getMessage()));
        }
    }

    // region 内部方法

    /**
     * 根据脚本类名查找脚本单据
     *
     * @param className 脚本类名
     * @return 脚本单据，不存在则返回null
     */
    private DynamicObject findScriptByClassName(String className) {
        QFilter qClassName = new QFilter("classname", "=", className);
        // With no ordering and a limit of 1, only one key is taken, so if several records share
        // the class name, which one gets checked is not fixed.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys(IDE_PLUGINSCRIPT, new QFilter[]{qClassName}, null, 1);
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        // The full record is loaded because pushScript reads cbox_script_type and isv from it.
        return BusinessDataServiceHelper.loadSingle(ids.get(0), IDE_PLUGINSCRIPT);
    }

    /**
     * 读取脚本所属应用
     * 根据控件所属应用编码查找应用id
     *
     * @return 应用id
     */
    private String readBizAppId() {
        // Converts the control's app number into the id, which keys the push maps.
        return AppReader.getAppIdByNumber(this.controller.getApp());
    }

    /**
     * 创建脚本推送服务
     *
     * @return 脚本推送服务，不可用则返回null
     */
    private Object createScriptPushService() {
        // Looked up by name at runtime, so this class has no compile-time dependency on the script
        // service; null signals that the class is not registered.
        String className = "kd.bos.kingscript.openapi.development.ScriptService";
        Class<?> cls = TypesContainer.getOrRegister(className);
        if (cls == null) {
            return null;
        }
        return TypesContainer.createInstance(cls);
    }

    private Object invokeMethod(Object object, String methodName, Object[] args) throws Exception {
        return MethodUtils.invokeMethod(object, methodName, args);
    }

    // endregion
}
