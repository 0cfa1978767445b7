// Stand-in for the host's kd.bos.metadata.AbstractDesignMeta: one design record of metadata.
package kd.bos.metadata;

public abstract class AbstractDesignMeta {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
