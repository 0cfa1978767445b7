/*
 * List plugin that registers itself as the upload listener of the toolbarap toolbar. After an
 * upload, it reads the first uploaded file from the temp file cache as UTF-8 text and passes it to
 * KWCDomainModelTypeService.updateKwc. If the result succeeds, it shows a notification and
 * refreshes the list; otherwise it shows the result's message.
 */
package kd.bos.ext.service.kwc.plugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.EventObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.ext.service.kwc.KWCDomainModelTypeService;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * 自定义控件注册界面
 */
public class KWCConfigListPlugin extends AbstractListPlugin implements UploadListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 监听上传按钮
        Toolbar toolbar = (Toolbar)this.getControl("toolbarap");
        // Without this registration, afterUpload is never called for uploads from this toolbar.
        toolbar.addUploadListener(this);
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        Object[] urls = evt.getUrls();
        // Only urls[0] is read; any further uploaded files are ignored.
        if (urls == null || urls.length == 0) {return;}

        // 读取内容
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        try (InputStream inputStream = tempFileCache.getInputStream((String)urls[0])) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The file is copied in 1024-byte chunks until read returns -1, so its size is not
            // limited by the buffer.
            byte b[] = new byte[1024];
            int i = 0;
            while ((i = inputStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, i);
            }
            // Decoding happens only after all bytes are collected, so a multibyte UTF-8 character
            // split across two chunks still decodes correctly.
            String content = byteArrayOutputStream.toString("UTF-8");

            // 更新控件文件
            KWCDomainModelTypeService service = new KWCDomainModelTypeService();
            CustomApiResult<String> result = service.updateKwc(null, content, true);
            if (result.isStatus()) {
                this.getView().showSuccessNotification("ok.");
                // Refreshing reloads the list so it shows the updated registration.
                this.getView().invokeOperation("refresh");
            } else {
                this.getView().showTipNotification(result.getMessage());
            }
        } catch (Exception ex) {
            // Any failure, including an I/O error, is rethrown unchecked, and try-with-resources
            // closes the stream first.
            throw new RuntimeException(ex);
        }
    }
}
