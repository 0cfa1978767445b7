// Stand-in for the host's kd.bos.mc.webclient.File: a file MC fetches from a url.
package kd.bos.mc.webclient;

public class File {
    private String destPath;
    private String name;
    private String serverType;
    private boolean needUpdate;
    private String fileServerPath;

    public void setDestPath(String destPath) {
        this.destPath = destPath;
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
}
