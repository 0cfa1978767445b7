// Stand-in for the host's kd.bos.entity.ISVInfo: the developer of the current environment.
package kd.bos.entity;

public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
