/*
 * Deploy option holding one flag, failOnLowVersion (default false), which KWCPageDeployServiceImpl
 * passes to each page update.
 */
package kd.bos.ext.service.kwc;

/**
 * 部署选项
 *
 */
public class UpdatePageOption {
    /** 低于当前版本时是否失败 */
    private boolean failOnLowVersion;

    public boolean isFailOnLowVersion() {
        return failOnLowVersion;
    }

    public void setFailOnLowVersion(boolean failOnLowVersion) {
        this.failOnLowVersion = failOnLowVersion;
    }

}
