// Stand-in for the host's kd.bos.portal.model.MCUploadFileInfo: a file to hand to MC with its stream.
package kd.bos.portal.model;

import java.io.InputStream;

public class MCUploadFileInfo {
    private String dcid;
    private String isv;
    private String keys;
    private String tenantId;
    private String destPath;
    private String name;
    private String serverType;
    private boolean needUpdate;
    private String fileServerPath;
    private InputStream inputStream;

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

    public String getDestPath() {
        return destPath;
    }

    public void setDestPath(String destPath) {
        this.destPath = destPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setFileServerPath(String fileServerPath) {
        this.fileServerPath = fileServerPath;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}
