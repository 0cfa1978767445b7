// Stand-in for the host's ScriptLibService of an app: its SDK is the list of the app's stored script class names.
package kd.bos.kingscript.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kingscript.api.ScriptLibService;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ScriptLibServiceImpl implements ScriptLibService {
    private final String app;

    public ScriptLibServiceImpl(String app) {
        this.app = app;
    }

    /** The class names of the app's scripts in ide_pluginscript; null when it has none. */
    @Override
    public Object uploadLib() {
        List<String> classNames = new ArrayList<>();
        QFilter appFilter = new QFilter("bizapp", "=", AppReader.getAppIdByNumber(app));
        for (DynamicObject row : ORM.query("ide_pluginscript", "classname", new QFilter[] {appFilter}, "classname", 0)) {
            classNames.add(row.getString("classname"));
        }
        return classNames.isEmpty() ? null : classNames;
    }
}
