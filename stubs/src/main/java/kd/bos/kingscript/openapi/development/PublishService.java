// Stand-in for the host's kd.bos.kingscript.openapi.development.PublishService: builds a deploy file of an app's stored scripts.
package kd.bos.kingscript.openapi.development;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PublishService {
    /** A {@code <ScriptDeployFile>} holding the app's scripts of these class names; null when there is none. */
    public CustomApiResult<String> publishXML(Integer version, String app, List<String> classNames) {
        DynamicObject[] rows = BusinessDataServiceHelper.load("ide_pluginscript", null,
            new QFilter[] {new QFilter("bizapp", "=", AppReader.getAppIdByNumber(app)), new QFilter("classname", "in", classNames)});
        if (rows.length == 0) {
            return null;
        }
        Element root = DocumentHelper.createElement("ScriptDeployFile").addAttribute("version", String.valueOf(version)).addAttribute("app", app);
        for (DynamicObject row : rows) {
            root.addElement("script").addAttribute("classname", row.getString("classname")).addAttribute("isv", row.getString("isv"))
                .addAttribute("type", row.getString("cbox_script_type")).addCDATA(row.getString("script"));
        }
        return CustomApiResult.success(root.asXML());
    }
}
