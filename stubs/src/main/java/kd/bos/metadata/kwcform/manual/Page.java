// Stand-in for the host's kd.bos.metadata.kwcform.manual.Page: a KWC page read from its XML.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.FormMetadata;

public class Page {
    private String name;
    private LocaleString masterLabel;
    private String app;
    private String isv;
    private String parent;
    private String bizUnit;
    private int version;
    private List<Region> regions = new ArrayList<>();

    public static Page fromXML(String xml) {
        return null;
    }

    public FormMetadata buildFullMetadata(FormMetadata oldMeta) {
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getMasterLabel() {
        return masterLabel;
    }

    public String getApp() {
        return app;
    }

    public String getIsv() {
        return isv;
    }

    public String getParent() {
        return parent;
    }

    public String getBizUnit() {
        return bizUnit;
    }

    public int getVersion() {
        return version;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
