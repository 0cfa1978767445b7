// Stand-in for the host's kd.bos.metadata.DesignMetaL: one language's design record of metadata.
package kd.bos.metadata;

public abstract class DesignMetaL extends AbstractDesignMeta {
    private String localeId;
    private String name;
    private boolean refJson;
    private DesignMetaL refJsonRes;

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRefJson() {
        return refJson;
    }

    public DesignMetaL getRefJsonRes() {
        return refJsonRes;
    }
}
