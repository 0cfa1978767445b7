// Stand-in for the host's kd.bos.metadata.kwcform.manual.Controller: a KWC script controller read from its XML.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

public class Controller {
    private String name;
    private String app;
    private String isv;
    private String url;
    private String scriptFile;
    private int version;
    private List<Method> methods = new ArrayList<>();

    public static Controller fromXML(String xml) {
        return null;
    }

    public String buildScriptClassName() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getIsv() {
        return isv;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public String getUrl() {
        return url;
    }

    public String getScriptFile() {
        return scriptFile;
    }

    public void setScriptFile(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public int getVersion() {
        return version;
    }

    public List<Method> getMethods() {
        return methods;
    }
}
