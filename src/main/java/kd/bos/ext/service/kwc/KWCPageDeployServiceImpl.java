/*
 * Deploys page metadata files one at a time through UpdatePageImpl. Each file is locked, updated
 * and always released, and each CustomApiResult is collected. A failed lock or an unsuccessful
 * update counts as a failure. A business exception stops the loop but still reports the failures
 * gathered so far, while any other exception returns at once with a stack trace log. The combined
 * messages go into errorInfo whether the deploy succeeds or fails.
 */
package kd.bos.ext.service.kwc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.metadata.IMetadataDeployService;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;

/**
 * KWC 页面 发布服务。用于在部署元数据包时把KWC页面数据同步更新到数据下。
 *
 */
public class KWCPageDeployServiceImpl implements IMetadataDeployService {
    /**
     * Shared by every UpdatePageImpl created in deploy. Replace it with setOption before calling
     * deploy.
     */
    private UpdatePageOption option = new UpdatePageOption();
    /**
     * Null until the first non-empty deploy and recreated by each one. An empty-list deploy
     * returns early without resetting it, so getUpdateResults then still shows the previous run.
     */
    private List<CustomApiResult> updateResults;

    @Override
    public MetadataDeployResult deploy(List<MetadataDeployFile> fileList) {
        MetadataDeployResult deployResult = new MetadataDeployResult();
        if (fileList.isEmpty()) {
            deployResult.setSuccess(true);
            return deployResult;
        }
        this.updateResults = new ArrayList<>(1);
        List<CustomApiResult> failResults = new ArrayList<>(1);
        try {
            for (MetadataDeployFile deployFile : fileList) {
                String content = deployFile.getContent();
                UpdatePageImpl updatePage = new UpdatePageImpl(content);
                updatePage.setOption(getOption());
                try {
                    // A non-null result means the lock was not obtained. The result is recorded as
                    // a failure and the update is skipped, but the finally block still calls
                    // release.
                    CustomApiResult mutexResult = updatePage.tryLock();
                    if (mutexResult != null) {
                        updateResults.add(mutexResult);
                        failResults.add(mutexResult);
                        continue;
                    }

                    CustomApiResult updateResult = updatePage.update();
                    updateResults.add(updateResult);
                    if(!updateResult.isStatus()) {
                        failResults.add(updateResult);
                    }
                } finally {
                    updatePage.release();
                }
            }
        } catch (KDBizException exp) {
            deployResult.setSuccess(false);
            deployResult.setErrorInfo(exp.getMessage());
            failResults.add(CustomApiResult.fail("Deploy.1099", exp.getMessage()));
        } catch (Exception e) {
            deployResult.setSuccess(false);
            deployResult.setErrorInfo(e.getMessage());
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            deployResult.setLog(sw.toString());
            return deployResult;
        }

        // Each failure is written as "message(errorCode)" on its own line. On success the messages
        // are listed without codes.
        if (!failResults.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (CustomApiResult failResult : failResults) {
                sb.append(failResult.getMessage());
                sb.append('(').append(failResult.getErrorCode()).append(')');
                sb.append(System.lineSeparator());
            }
            deployResult.setSuccess(false);
            deployResult.setErrorInfo(sb.toString());
        } else {
            StringBuilder sb = new StringBuilder();
            for (CustomApiResult updateResult : updateResults) {
                sb.append(updateResult.getMessage());
                sb.append(System.lineSeparator());
            }
            deployResult.setSuccess(true);
            deployResult.setErrorInfo(sb.toString());
        }

        return deployResult;
    }

    public void setOption(UpdatePageOption option) {
        this.option = option;
    }

    public UpdatePageOption getOption() {
        return option;
    }

    public List<CustomApiResult> getUpdateResults() {
        return updateResults;
    }

}
