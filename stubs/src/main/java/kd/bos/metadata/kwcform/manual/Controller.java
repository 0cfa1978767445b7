// Stand-in for the host's kd.bos.metadata.kwcform.manual.Controller: a KWC script controller read from its XML.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Controller {
    private String name;
    private String app;
    private String isv;
    private String url;
    private String scriptFile;
    private int version;
    private List<Method> methods = new ArrayList<>();

    /** Reads {@code <Controller name app isv url scriptFile version><methods><method .../></methods></Controller>}. */
    public static Controller fromXML(String xml) {
        Element root;
        try {
            root = DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        Controller controller = new Controller();
        controller.name = value(root, "name");
        controller.app = value(root, "app");
        controller.isv = value(root, "isv");
        controller.url = value(root, "url");
        controller.scriptFile = value(root, "scriptFile");
        String version = value(root, "version");
        controller.version = StringUtils.isBlank(version) ? 0 : Integer.parseInt(version.trim());
        Element methods = root.element("methods");
        if (methods != null) {
            for (Element method : methods.elements("method")) {
                controller.methods.add(new Method(method));
            }
        }
        return controller;
    }

    /** The attribute of that name, else the text of the child element of that name. */
    static String value(Element element, String name) {
        String value = element.attributeValue(name);
        return value != null ? value : element.elementTextTrim(name);
    }

    /** The class name the script is stored under: isv.app.scriptFile without ".ts". */
    public String buildScriptClassName() {
        return isv + "." + app + "." + StringUtils.removeEnd(scriptFile, ".ts");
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
