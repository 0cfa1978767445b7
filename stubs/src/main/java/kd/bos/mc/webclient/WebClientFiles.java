// Stand-in for the host's kd.bos.mc.webclient.WebClientFiles: files MC is asked to fetch.
package kd.bos.mc.webclient;

import java.util.List;

public class WebClientFiles {
    private String dcid;
    private String isv;
    private String keys;
    private String tenantId;
    private List<File> files;

    public void setDcid(String dcid) {
        this.dcid = dcid;
    }

    public void setIsv(String isv) {
        this.isv = isv;
    }

    public void setKeys(String keys) {
        this.keys = keys;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}
