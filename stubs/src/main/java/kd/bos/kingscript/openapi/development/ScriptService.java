// Stand-in for the host's kd.bos.kingscript.openapi.development.ScriptService: stores pushed scripts in entity ide_pluginscript.
package kd.bos.kingscript.openapi.development;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ScriptService {
    /** Adds new scripts and rewrites existing ones (by class name), per app id, as scripts of type 30 of the current developer. */
    public void doMsPushScripts(Map<String, Map<String, String>> addScriptsByApp, Map<String, Map<String, String>> updateScriptsByApp,
            Map<String, List<String>> deleteScriptsByApp, Map<String, Object> extraParam) {
        store(addScriptsByApp, true);
        store(updateScriptsByApp, false);
    }

    private static void store(Map<String, Map<String, String>> scriptsByApp, boolean add) {
        scriptsByApp.forEach((appId, scripts) -> scripts.forEach((className, script) -> {
            DynamicObject[] rows = add ? new DynamicObject[] {BusinessDataServiceHelper.newDynamicObject("ide_pluginscript")}
                : BusinessDataServiceHelper.load("ide_pluginscript", null, new QFilter[] {new QFilter("classname", "=", className)});
            for (DynamicObject row : rows) {
                row.set("classname", className);
                row.set("script", script);
                row.set("isv", ISVServiceHelper.getISVInfo().getId());
                row.set("cbox_script_type", "30");
                row.set("bizapp", appId);
            }
            SaveServiceHelper.save(rows);
        }));
    }
}
