// Stand-in for the host's kd.bos.service.metadata.MetadataDeployResult: the outcome of a deploy; it starts as a failure until a deploy sets it.
package kd.bos.service.metadata;

public class MetadataDeployResult {
    private boolean success;
    private String errorInfo;
    private String log;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
