/*
 * Exposes open API endpoints that deploy KWC component configs and page metadata from XML, report
 * the current developer identifier, and publish a zipped static bundle for a control schema. Each
 * endpoint first checks the caller's permission. It then validates input size and compares the isv
 * value with the environment's developer, and only after that passes the XML to a deploy service.
 * The bundle upload checks the zip in memory, stores it on the attachment file server, pushes it
 * to MC, and always deletes the temporary attachment afterwards. Developer info and the two upload
 * helpers are created lazily and cached in instance fields, so one instance reuses them across
 * calls.
 */
package kd.bos.ext.service.kwc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.entity.ISVInfo;
import kd.bos.ext.service.kwc.model.KingdeeComponentBundle;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mc.webclient.File;
import kd.bos.mc.webclient.WebClientFiles;
import kd.bos.metadata.kwcform.manual.Page;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.portal.model.MCUploadFileInfo;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;
import kd.bos.servicehelper.AttachmentPersistenceUtil;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.portal.MCUploadFileServiceHelper;
import kd.bos.url.UrlService;

/**
 * Validation failures in every endpoint are returned as fail results with a numeric string code
 * rather than thrown; the same code can mean different checks in different endpoints, e.g. 1003 is
 * oversized content in updateKwc but a missing page name in updatePageMeta.
 */
@ApiController(value = "kwc", desc = "kwc元数据接口")
public class KWCDomainModelTypeService {

    private final Log logger = LogFactory.getLog(KWCDomainModelTypeService.class);

    /**
     * Resource project name passed to every ResManager.loadKDString call so the localized messages
     * resolve from one bundle.
     */
    private static final String BOS_EXT_CONTROLS = "bos-ext-controls";

    // ==================== 安全校验常量 ====================
    private static final int MAX_CONTENT_LENGTH = 1 * 1024 * 1024;        // 1M
    /**
     * Counted over every entry, directories included; the 1001st entry fails validation with code
     * 1008.
     */
    private static final int MAX_ZIP_ENTRIES = 1000;
    /**
     * Cap on the running sum of declared uncompressed sizes of file entries, 52,428,800 bytes.
     */
    private static final int MAX_ZIP_UNCOMPRESSED_SIZE = 50 * 1024 * 1024; // 50M
    /**
     * Per-entry cap on declared size, 10,485,760 bytes; checked before the entry is added to the
     * running total.
     */
    private static final int MAX_SINGLE_ENTRY_SIZE = 10 * 1024 * 1024;     // 10M

    /**
     * Filled on the first getISVInfo call and never refreshed for the life of this instance.
     */
    private ISVInfo isvInfo = null;
    /**
     * Built lazily by getMCService and reused afterwards.
     */
    private MCService mcService = null;
    /**
     * Built lazily by getFileUploadService and reused afterwards.
     */
    private FileUploadService fileUploadService = null;

    /**
     * 更新kwc元数据配置：控件
     */
    @ApiPostMapping(value = "updateKwc", desc = "更新KWC组件")
    public  @ApiParam("KWC Config 文件") CustomApiResult<String> updateKwc(
            @ApiParam(value = "KWC Config 文件", required = false) OpenApiFile file,
            @ApiParam(value = "KWC Config Content", required = false) String content,
            @ApiParam("是否强制更新") Boolean forceSave ){

        // 权限校验
        PermResult permResult = checkDevpElementPermission();
        // Permission is checked before any input is read, so an unauthorized call gets 1000
        // regardless of its payload.
        if(!permResult.isOk()){
            return CustomApiResult.fail("1000",permResult.getMsg());
        }

        KWCConfigDeployServiceImpl service = new KWCConfigDeployServiceImpl();
        // Configured before fromXML and deploy so the low-version rule applies to this deployment.
        service.setFailOnLowVersion(true); //版本低于集群版本时抛异常

        //文件内容，kwcconfig文件获取content内容
        if(StringUtils.isBlank(content) && file != null){
            // The content parameter wins when non-blank; otherwise the file bytes are decoded as
            // UTF-8.
            content = new String(file.getFileData(), StandardCharsets.UTF_8);
        }
        if(StringUtils.isBlank(content)){
            return CustomApiResult.fail("1002",
                    ResManager.loadKDString("Content与file参数均为null。", "KWCDomainModelTypeService_29", BOS_EXT_CONTROLS));
        }

        // 内容大小校验
        if(content.length() > MAX_CONTENT_LENGTH){
            // Compares the character count, not the byte count, against 1,048,576, so UTF-8 input
            // with multibyte characters can exceed 1M bytes and still pass.
            return CustomApiResult.fail("1003",
                    ResManager.loadKDString("内容超长，最大长度为1M。", "KWCDomainModelTypeService_36", BOS_EXT_CONTROLS));
        }

        // Parsing must come first because the isv and name checks below read values from the
        // parsed bundle.
        KingdeeComponentBundle kwcConfig = service.fromXML(content);

        // isv字段校验
        if(StringUtils.isBlank(kwcConfig.getIsv())) {
            return CustomApiResult.fail("1004",
                    ResManager.loadKDString("控件未填写isv属性值。", "KWCDomainModelTypeService_26", BOS_EXT_CONTROLS));
        }

        // 校验isv值与当前环境开发商一致
        ISVInfo isv = getISVInfo();
        // The bundle's isv must equal the id of the developer cached for this environment;
        // otherwise the request fails with 1005 and both values in the message.
        if (!StringUtils.equals(kwcConfig.getIsv(), isv.getId())) {
            return CustomApiResult.fail("1005",
                    ResManager.loadKDString("控件isv值【%1$s】和当前环境的开发商【%2$s】不一致，不允许上传控件。", "KWCDomainModelTypeService_51", BOS_EXT_CONTROLS, kwcConfig.getIsv(), isv.getId()));
        }

        //校验是否有重复的id定义
        if (forceSave==null || !forceSave) {
            //强制更新时 不再校验
            boolean exists = service.existsKWCConfig(kwcConfig);
            // Reached only when forceSave is null or false; a null flag is treated as not forcing,
            // so the duplicate check runs.
            if(exists) {
                return CustomApiResult.fail("1001",
                        String.format(ResManager.loadKDString("KWC组件已存在。%1$s-%2$s", "KWCDomainModelTypeService_0", BOS_EXT_CONTROLS), kwcConfig.getName(), kwcConfig.getMasterLabel()));
            }
        }

        MetadataDeployFile deployFile = new MetadataDeployFile();
        // The string is re-encoded as UTF-8 for deployment, whichever way it was obtained.
        byte[] datas = content.getBytes(StandardCharsets.UTF_8);

        deployFile.setContentBytes(datas);

        // Deploys exactly one file; the deploy log is written only when the result is not
        // successful.
        MetadataDeployResult result = service.deploy(Collections.singletonList(deployFile));
        if(result.isSuccess()){
            return CustomApiResult.success("");
        }

        logger.error("{}",result.getLog());

        // 1099 is the generic deploy failure code and carries the service's own error text.
        return  CustomApiResult.fail("1099",result.getErrorInfo());
    }

    /**
     * 更新kwc页面元数据
     */
    @ApiPostMapping(value = "updatePageMeta", desc = "更新KWC页面元数据")
    public  @ApiParam("KWC页面元数据") CustomApiResult<String> updatePageMeta(@ApiParam(value = "KWC页面元数据文件", required = false) OpenApiFile file,
                                                                              @ApiParam(value = "KWC页面元数据内容", required = false) String content ){

        // 生产环境不允许上传页面
        if (this.isProdEnv()) {
            // The production check runs before the permission check, so in production even
            // permitted users receive 1007.
            return CustomApiResult.fail("1007",
                    ResManager.loadKDString("当前是生产环境，不允许上传页面。", "KWCDomainModelTypeService_28", BOS_EXT_CONTROLS));
        }

        // 权限校验
        PermResult permResult = checkDevportalPermission();
        if(!permResult.isOk()){
            return CustomApiResult.fail("1000",permResult.getMsg());
        }

        String xml = content;
        // As in updateKwc, a null file is tolerated here and falls through to the blank check
        // below.
        if(StringUtils.isBlank(xml) && file != null){
            xml = new String(file.getFileData(), StandardCharsets.UTF_8);
        }

        // Both content and file empty or absent ends with 1001.
        if(StringUtils.isBlank(xml)){
            return CustomApiResult.fail("1001",
                    ResManager.loadKDString("Content与file参数均为null。", "KWCDomainModelTypeService_29", BOS_EXT_CONTROLS));
        }

        // 内容大小校验
        if(xml.length() > MAX_CONTENT_LENGTH){
            // Same 1,048,576-character limit as updateKwc, reported here with code 1008.
            return CustomApiResult.fail("1008",
                    ResManager.loadKDString("内容超长，最大长度为1M。", "KWCDomainModelTypeService_36", BOS_EXT_CONTROLS));
        }

        Page page = Page.fromXML(xml);

        // A null parse result is reported as 1002 before any field of the page is read.
        if(page==null){
            return CustomApiResult.fail("1002",
                    ResManager.loadKDString("Page为null。", "KWCDomainModelTypeService_30", BOS_EXT_CONTROLS));
        }
        if(StringUtils.isBlank(page.getName())){
            return CustomApiResult.fail("1003",
                    ResManager.loadKDString("页面未填写name属性值。", "KWCDomainModelTypeService_31", BOS_EXT_CONTROLS));
        }
        if(StringUtils.isBlank(page.getIsv())){
            return CustomApiResult.fail("1004",
                    ResManager.loadKDString("页面未填写isv属性值。", "KWCDomainModelTypeService_32", BOS_EXT_CONTROLS));
        }

        // 校验isv字段值与当前环境开发商一致
        ISVInfo isv = getISVInfo();
        if(!StringUtils.equals(page.getIsv(),isv.getId())){
            return CustomApiResult.fail("1005",
                    ResManager.loadKDString("页面isv值【%1$s】和当前环境的开发商【%2$s】不一致，不允许上传页面。", "KWCDomainModelTypeService_52", BOS_EXT_CONTROLS, page.getIsv(), isv.getId()));
        }

        // 页面name前缀校验：非标类型的isv需要以自身isv为前缀
        if(!ISVService.hasStandardRule(isv.getId()) && !page.getName().startsWith(isv.getId())){
            // When the developer has no standard rule, page names must start with the isv id; for
            // isv "abc", a page named "abc_home" passes and "home" fails with 1006.
            return CustomApiResult.fail("1006",
                    ResManager.loadKDString("非金蝶预置的页面，页面name必须以开发商标识(即isv)为前缀。", "KWCDomainModelTypeService_34", BOS_EXT_CONTROLS));
        }

        MetadataDeployFile deployFile = new MetadataDeployFile();
        // UTF-8 bytes of the same XML that was validated above.
        byte[] datas = xml.getBytes(StandardCharsets.UTF_8);

        deployFile.setContentBytes(datas);

        KWCPageDeployServiceImpl service = new KWCPageDeployServiceImpl();
        UpdatePageOption option = new UpdatePageOption();
        // Set on the option, which must be attached to the service before deploy is called.
        option.setFailOnLowVersion(true);
        service.setOption(option);

        MetadataDeployResult result = service.deploy(Collections.singletonList(deployFile));

        // Collected by the deploy service while it processes the page.
        List<CustomApiResult> updateResults = service.getUpdateResults();

        // A single per-page result is returned unchanged and takes precedence over the overall
        // success flag, so its own code and message reach the caller even when result reports
        // failure.
        if(updateResults!=null && updateResults.size()==1){
            return updateResults.get(0);
        }else if(result.isSuccess()){
            return CustomApiResult.success("");
        }

        if(StringUtils.isNotBlank(result.getLog())){
            logger.error("{}", result.getLog());
        }

        // Falls back to a generic interrupted-update message when the deploy result carries no
        // error text.
        String errInfo = StringUtils.isNotBlank(result.getErrorInfo()) ? result.getErrorInfo() :
                ResManager.loadKDString("意外中断，更新失败。", "KWCDomainModelTypeService_35", BOS_EXT_CONTROLS) ;

        return  CustomApiResult.fail("1099",errInfo);
    }

    /**
     * 获取开发商信息
     */
    @ApiGetMapping(value = "kwcisv", desc = "获取开发商信息")
    public  @ApiParam("KWC页面元数据") CustomApiResult<Map<String, Object>> getISV(){

        // Uses the same developer-portal permission as the page upload endpoint.
        PermResult permResult = checkDevportalPermission();
        if(!permResult.isOk()){
            return CustomApiResult.fail("1000",permResult.getMsg());
        }

        ISVInfo isv = getISVInfo();
        Map<String, Object> data = new HashMap<>(1);
        // The response map holds one key, "isv", with the cached developer id.
        data.put("isv", isv.getId());

        return CustomApiResult.success(data);
    }

    /**
     * 扩展控件权限校验
     */
    private PermResult checkDevpElementPermission() {
        // The two permission checks differ only in entity number; the user comes from the request
        // context and the permission item, org view type and null app id are fixed.
        long userId = RequestContext.get().getCurrUserId();

        CheckPermissionReq checkPermissionReq = new CheckPermissionReq();
        checkPermissionReq.setUserId(userId);
        checkPermissionReq.setPermItemId("47156aff000000ac");
        checkPermissionReq.setOrgViewType("bos_org");
        checkPermissionReq.setEntityNum("bos_devp_element");//扩展控件
        checkPermissionReq.setAppId(null);
        // The result is returned as-is; callers test isOk and surface getMsg with code 1000.
        return PermissionServiceHelper.checkPermission(checkPermissionReq);
    }

    /**
     * 开发服务门户权限校验
     */
    private PermResult checkDevportalPermission() {
        // Same request as checkDevpElementPermission except for the entity number, which targets
        // the developer portal main page.
        long userId = RequestContext.get().getCurrUserId();

        CheckPermissionReq checkPermissionReq = new CheckPermissionReq();
        checkPermissionReq.setUserId(userId);
        checkPermissionReq.setPermItemId("47156aff000000ac");
        checkPermissionReq.setOrgViewType("bos_org");
        checkPermissionReq.setEntityNum("pc_devportal_main");
        checkPermissionReq.setAppId(null);
        return PermissionServiceHelper.checkPermission(checkPermissionReq);
    }

    private ISVInfo getISVInfo() {
        // Only the first call reaches ISVServiceHelper; later calls on this instance reuse the
        // stored value.
        if (this.isvInfo == null) {
            this.isvInfo = ISVServiceHelper.getISVInfo();
        }
        return this.isvInfo;
    }

    private boolean isProdEnv() {
        String envType = System.getProperty("env.type");
        // A missing property or any value other than "prod" counts as non-production.
        return StringUtils.equals("prod", envType);
    }

    /**
     * 上传自定义控件方案静态资源包
     */
    @ApiPostMapping(value = "uploadControlSchemaResource", desc = "上传自定义控件方案静态资源")
    public  @ApiParam("控件方案静态资源压缩包") CustomApiResult<String> uploadControlSchemaResource(
            @ApiParam(value = "模块标识", required = true) String moduleId,
            @ApiParam(value = "控件方案id", required = true) String schemaId,
            @ApiParam(value = "静态资源压缩包（zip格式），压缩包根目录必须包含 index.js 入口文件", required = true) OpenApiFile file) {

        // 权限校验
        PermResult permResult = checkDevpElementPermission();
        // Bundle uploads need the extension-control permission, the same as updateKwc.
        if(!permResult.isOk()){
            return CustomApiResult.fail("1000",permResult.getMsg());
        }

        // 请求参数校验
        if(StringUtils.isBlank(moduleId)) {
            return CustomApiResult.fail("1001",
                    ResManager.loadKDString("参数moduleId不能为空。", "KWCDomainModelTypeService_40", BOS_EXT_CONTROLS));
        }
        if(StringUtils.isBlank(schemaId)) {
            return CustomApiResult.fail("1002",
                    ResManager.loadKDString("参数schemaId不能为空。", "KWCDomainModelTypeService_41", BOS_EXT_CONTROLS));
        }
        // Runs after the blank checks, so both segments are non-null here; e.g. moduleId "../x" or
        // schemaId "\\s" is rejected with 1009.
        if(isInvalidPathSegment(moduleId) || isInvalidPathSegment(schemaId)) {
            logger.warn("illegal path in request parameters, moduleId={}, schemaId={}", moduleId, schemaId);
            return CustomApiResult.fail("1009",
                    ResManager.loadKDString("参数moduleId或schemaId包含非法路径。", "KWCDomainModelTypeService_53", BOS_EXT_CONTROLS));
        }
        // An absent file, null data or zero-length data is rejected before the zip is parsed.
        if(file == null || file.getFileData() == null || file.getFileData().length == 0) {
            return CustomApiResult.fail("1003",
                    ResManager.loadKDString("压缩包为空，请重新上传。", "KWCDomainModelTypeService_42", BOS_EXT_CONTROLS));
        }

        byte[] fileData = file.getFileData();

        // 校验压缩包安全性和内容（含路径穿越、zip炸弹防护）
        CustomApiResult<String> validateResult = this.validateZipFile(fileData, file.getFileName());
        // A failed validation result is returned unchanged, keeping its specific code and message.
        if(!validateResult.isStatus()) {
            return validateResult;
        }

        // 将zip压缩包上传到文件服务器
        String fileName = file.getFileName();
        FileUploadService fileUploadServiceInst = getFileUploadService();

        // The already validated byte array is streamed again; a null result means the file server
        // returned no id and maps to 1007.
        FileUploadService.UploadResult uploadResult = fileUploadServiceInst.upload(fileName, new ByteArrayInputStream(fileData));
        if (uploadResult == null) {
            return CustomApiResult.fail("1007",
                    ResManager.loadKDString("上传静态资源到文件服务器失败，请稍后重试。", "KWCDomainModelTypeService_46", BOS_EXT_CONTROLS));
        }

        // 通过上传接口，将静态资源上传到mc
        String destPath = moduleId + "/" + schemaId;
        // The destination is moduleId and schemaId joined by a slash, e.g. "m1/s1".
        boolean uploadSuccess;
        MCService mcServiceInst = getMCService();

        // If the MC upload throws, the finally block still deletes the temporary attachment and
        // the exception then propagates.
        try {
            uploadSuccess = mcServiceInst.upload(destPath, fileName, uploadResult);
        } finally {
            // 无论mc上传成功与否，始终清理文件服务器上的临时文件
            try {
                // A failed delete is only logged and does not change the response.
                fileUploadServiceInst.delete(uploadResult);
            } catch (Exception e) {
                logger.warn("delete temp file from file server failed, path={}", uploadResult.getFileId(), e);
            }
        }

        if (!uploadSuccess) {
            return CustomApiResult.fail("1099",
                    ResManager.loadKDString("上传静态资源失败，请稍后重试。", "KWCDomainModelTypeService_43", BOS_EXT_CONTROLS));
        }
        return CustomApiResult.success("");
    }

    // ==================== 安全校验方法 ====================

    /**
     * 校验zip文件安全性
     * 包含：路径穿越检测、zip炸弹防护（条目数/解压大小/单文件大小）
     *
     * @param fileData 文件数据
     * @param fileName 文件名
     * @return 校验结果
     */
    private CustomApiResult<String> validateZipFile(byte[] fileData, String fileName) {
        // Only non-directory entry names are collected; they feed the empty and index.js checks
        // after the loop.
        List<String> fileNames = new ArrayList<>();
        int entryCount = 0;
        long totalUncompressedSize = 0;

        // 使用UTF-8编码读取zip中的文件名
        try (ZipInputStream zipInput = new ZipInputStream(new ByteArrayInputStream(fileData), StandardCharsets.UTF_8)) {
            ZipEntry zipEntry;
            // Entries are read one header at a time; the size checks use the size an entry declares,
            // and read the entry's data only when its header leaves the size unknown.
            while ((zipEntry = zipInput.getNextEntry()) != null) {
                // 防zip炸弹：条目数量限制
                entryCount++;
                // The counter is incremented before the comparison, so the check trips on entry
                // 1001.
                if (entryCount > MAX_ZIP_ENTRIES) {
                    logger.warn("zip file has too many entries, fileName={}, count={}", fileName, entryCount);
                    return CustomApiResult.fail("1008",
                            ResManager.loadKDString("压缩包条目数量超过限制（最大1000个），请精简后重新上传。", "KWCDomainModelTypeService_47", BOS_EXT_CONTROLS));
                }

                // Decoded as UTF-8 because of the charset given to the stream.
                String entryName = zipEntry.getName();

                // 路径穿越检测
                if (isPathTraversal(entryName)) {
                    logger.warn("path traversal detected in zip file, fileName={}, entry={}", fileName, entryName);
                    return CustomApiResult.fail("1009",
                            ResManager.loadKDString("压缩包包含非法路径（路径穿越），请检查文件内容后重新上传。", "KWCDomainModelTypeService_48", BOS_EXT_CONTROLS));
                }

                // 防zip炸弹：单文件大小和总解压大小限制
                if (!zipEntry.isDirectory()) {
                    // ZipEntry.getSize returns -1 when the size is unknown, as streaming writers
                    // leave it; such an entry is measured by reading at most one byte past the limit.
                    long entrySize = zipEntry.getSize();
                    if (entrySize < 0) {
                        entrySize = zipInput.skip(MAX_SINGLE_ENTRY_SIZE + 1L);
                    }
                    if (entrySize > MAX_SINGLE_ENTRY_SIZE) {
                        logger.warn("zip entry size exceeds limit, fileName={}, entry={}, size={}", fileName, entryName, entrySize);
                        return CustomApiResult.fail("1010",
                                ResManager.loadKDString("压缩包包含过大文件（单个文件最大10M），请精简后重新上传。", "KWCDomainModelTypeService_49", BOS_EXT_CONTROLS));
                    }
                    if (entrySize > 0) {
                        // Example: six file entries declaring 9M each pass the per-entry limit,
                        // but the sixth takes the total to 54M, above 50M, and returns 1011.
                        totalUncompressedSize += entrySize;
                        if (totalUncompressedSize > MAX_ZIP_UNCOMPRESSED_SIZE) {
                            logger.warn("zip uncompressed size exceeds limit, fileName={}, totalSize={}", fileName, totalUncompressedSize);
                            return CustomApiResult.fail("1011",
                                    ResManager.loadKDString("压缩包解压后总大小超过限制（最大50M），请精简后重新上传。", "KWCDomainModelTypeService_50", BOS_EXT_CONTROLS));
                        }
                    }

                    // 记录文件名
                    fileNames.add(entryName);
                }
            }
        } catch (IOException e) {
            // Any IOException while reading entries, a malformed archive included, becomes 1004.
            logger.error("validate zip file error, fileName={}", fileName, e);
            return CustomApiResult.fail("1004",
                    ResManager.loadKDString("压缩包解析失败，请检查文件格式。", "KWCDomainModelTypeService_44", BOS_EXT_CONTROLS));
        }

        // A zip that holds only directories ends here with 1005.
        if (fileNames.isEmpty()) {
            return CustomApiResult.fail("1005",
                    ResManager.loadKDString("压缩包为空，请重新上传。", "KWCDomainModelTypeService_42", BOS_EXT_CONTROLS));
        }

        // Needs an entry named exactly "index.js" at the archive root; "dist/index.js" does not
        // satisfy it and yields 1006.
        if (!fileNames.contains("index.js")) {
            return CustomApiResult.fail("1006",
                    ResManager.loadKDString("上传的压缩包根目录没有index.js入口文件，请处理。", "KWCDomainModelTypeService_45", BOS_EXT_CONTROLS));
        }
        return CustomApiResult.success("");
    }

    /**
     * 检测路径穿越攻击
     *
     * @param path 文件路径
     * @return 是否存在路径穿越
     */
    private boolean isPathTraversal(String path) {
        // Blank input counts as no traversal. Otherwise the method flags parent-directory markers
        // with either slash, the listed percent-encoded forms, "~", "|", a leading "/" and Windows
        // drive paths; e.g. "a/../b" and "C:\\x" return true, while "js/index.js" returns false.
        if (StringUtils.isBlank(path)) {
            return false;
        }
        // 检测路径穿越模式
        return path.contains("../") || path.contains("..\\") ||
               path.contains("..%2f") || path.contains("..%5c") ||
               path.contains("%2e%2e") || path.startsWith("..") ||
               path.contains("~") || path.contains("|") ||
               path.startsWith("/") || path.matches("^[a-zA-Z]:\\\\.*");
    }

    /**
     * 检测目标路径参数是否包含非法路径
     *
     * @param segment 路径参数
     * @return 是否非法
     */
    private boolean isInvalidPathSegment(String segment) {
        // Adds a leading backslash and a trailing ".." to the entry-name rules, so "\\x" and
        // "abc.." are rejected; segment must be non-null, which the blank checks in the caller
        // ensure.
        return isPathTraversal(segment) || segment.startsWith("\\") || segment.endsWith("..");
    }

    // ==================== 组件接口定义 ====================

    /**
     * mc组件接口
     */
    public interface MCService {
        /**
         * Returns true when either the stream path or the URL fallback reaches MC, and false only
         * when both fail.
         */
        boolean upload(String destPath, String fileName, FileUploadService.UploadResult uploadResult);
    }

    /**
     * 文件上传组件接口
     */
    public interface FileUploadService {
        /**
         * Returns null when no file id is produced; the caller maps that to 1007.
         */
        UploadResult upload(String fileName, InputStream stream);
        /**
         * Removes the attachment by its file id; called in a finally block after the MC upload.
         */
        void delete(UploadResult uploadResult);

        /**
         * 上传结果，包含文件ID、流访问地址和下载访问地址
         */
        class UploadResult {
            /**
             * Key for delete and for building the download URL.
             */
            private final String fileId;
            /**
             * Storage path used to open the input stream sent to MC.
             */
            private final String realPath;
            /**
             * Encrypted full attachment URL, used only by the URL fallback.
             */
            private final String downloadUrl;

            public UploadResult(String fileId, String realPath, String downloadUrl) {
                this.fileId = fileId;
                this.realPath = realPath;
                this.downloadUrl = downloadUrl;
            }

            public String getFileId() { return fileId; }
            public String getRealPath() { return realPath; }
            public String getDownloadUrl() { return downloadUrl; }
        }
    }

    private FileUploadService getFileUploadService() {
        if (this.fileUploadService == null) {
            // Anonymous implementation backed by the attachment file service; built on first use
            // and cached.
            this.fileUploadService = new FileUploadService() {
                @Override
                public UploadResult upload(String fileName, InputStream stream) {
                    String tempPath = AttachmentPersistenceUtil.getAttachmentPath(null, null, null, null, fileName);
                    FileItem fileItem = new FileItem(fileName, tempPath, stream);
                    try {
                        // The try/finally closes the file item whether the upload returns an id,
                        // returns a blank id or throws.
                        String fileId = FileServiceFactory.getAttachmentFileService().upload(fileItem);
                        if (StringUtils.isBlank(fileId)) {
                            return null;
                        }
                        String streamPath = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(fileId);
                        // 构建 http 下载访问地址
                        String downloadUrl = buildDownloadUrl(fileId);
                        return new UploadResult(fileId, streamPath, downloadUrl);
                    } finally {
                        fileItem.close();
                    }
                }

                @Override
                public void delete(UploadResult uploadResult) {
                    FileServiceFactory.getAttachmentFileService().delete(uploadResult.getFileId());
                }

                // The argument is the file id: it is URL-encoded as UTF-8, turned into a full
                // attachment URL and then encrypted; if encoding throws, the raw file id is
                // returned instead.
                private String buildDownloadUrl(String path) {
                    try {
                        String encoded = URLEncoder.encode(path, StandardCharsets.UTF_8.name());
                        return AttachmentServiceHelper.getEncreptURL(UrlService.getAttachmentFullUrl(encoded));
                    } catch (UnsupportedEncodingException e) {
                        logger.warn("encode attachment url failed, path={}", path, e);
                        return path;
                    }
                }
            };
        }
        return this.fileUploadService;
    }

    private MCService getMCService() {
        if (this.mcService == null) {
            // Tries a stream upload under an MD5-based name first, then falls back to sending a
            // download URL.
            this.mcService = (destPath, fileName, uploadResult) -> {
                // 使用fileName的md5作为文件名
                String md5FileName = getMd5FileName(fileName);

                // 优先用物理路径上传
                MCUploadFileInfo info = buildMCUploadFileInfo(destPath, md5FileName, uploadResult);
                boolean success;
                try {
                    success = MCUploadFileServiceHelper.setWebClientFiles(info);
                } finally {
                    // This lambda owns the stream opened by buildMCUploadFileInfo and closes it after
                    // the call whatever the outcome, a thrown exception included; close errors are
                    // only logged.
                    if (info.getInputStream() != null) {
                        try { info.getInputStream().close(); } catch (IOException e) { logger.error("close inputStream error", e);}
                    }
                }
                if (success) {
                    return true;
                }
                // 物理路径上传失败，降级用 URL 方式兜底，记录降级日志
                logger.warn("upload to MC failed by stream, retry by url. destPath={}", destPath);
                try {
                    // No exception from the fallback counts as success; any exception is logged
                    // and turned into false.
                    setWebClientFilesByUrl(destPath, fileName, uploadResult);
                    return true;
                } catch (Exception e) {
                    logger.error("upload to MC failed by url. destPath={}", destPath, e);
                    return false;
                }
            };
        }
        return this.mcService;
    }


    /**
     * Opens an input stream from the attachment file service at the stored real path; the caller
     * must close it.
     */
    private MCUploadFileInfo buildMCUploadFileInfo(String destPath, String fileName, FileUploadService.UploadResult uploadResult) {
        MCUploadFileInfo fileInfo = new MCUploadFileInfo();
        fileInfo.setDcid(RequestContext.get().getAccountId());
        // Reads the developer id through ISVServiceHelper directly instead of the cached isvInfo
        // field.
        fileInfo.setIsv(ISVServiceHelper.getISVInfo().getId());
        fileInfo.setKeys(this.getControlSchemaUniqueKey());
        fileInfo.setTenantId(RequestContext.get().getTenantId());
        fileInfo.setDestPath(destPath);
        fileInfo.setName(fileName);
        fileInfo.setServerType("FS");
        fileInfo.setNeedUpdate(true);
        fileInfo.setFileServerPath(uploadResult.getRealPath());
        InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(uploadResult.getRealPath());
        fileInfo.setInputStream(in);
        return fileInfo;
    }

    /**
     * Declared to throw Exception so the caller can turn any failure into a false result.
     */
    private void setWebClientFilesByUrl(String destPath, String fileName, FileUploadService.UploadResult uploadResult) throws Exception {
        File clientFile = new File();
        clientFile.setDestPath(destPath);
        clientFile.setName(fileName);
        clientFile.setServerType("FS");
        clientFile.setNeedUpdate(true);
        // Points MC at the encrypted download URL rather than the file-server path used by the
        // stream attempt.
        clientFile.setFileServerPath(uploadResult.getDownloadUrl());

        WebClientFiles webFiles = new WebClientFiles();
        webFiles.setDcid(RequestContext.get().getAccountId());
        webFiles.setIsv(ISVServiceHelper.getISVInfo().getId());
        webFiles.setKeys(this.getControlSchemaUniqueKey());
        webFiles.setTenantId(RequestContext.get().getTenantId());
        webFiles.setFiles(Collections.singletonList(clientFile));

        LoginMCService.create().setWebClientFiles(webFiles);
    }

    private String getControlSchemaUniqueKey() {
        // Per-tenant key shared by both MC upload paths; tenant "t1" gives
        // "_control_schema_t1_fileInfos".
        return "_control_schema_" + RequestContext.get().getTenantId() + "_fileInfos";
    }



    /**
     * 获取文件名的md5值
     * @param fileName 文件名，包含后缀
     * @return fileName的md5+后缀
     */
    private String getMd5FileName(String fileName) {
        // A blank name yields an empty string.
        if (StringUtils.isBlank(fileName)) {
            return "";
        }
        String ext = "";
        String name = fileName;
        // Splits at the last dot, so "a.b.zip" becomes name "a.b" and extension ".zip"; a name
        // without a dot gets an empty extension.
        int dotIdx = fileName.lastIndexOf('.');
        if (dotIdx != -1) {
            name = fileName.substring(0, dotIdx);
            ext = fileName.substring(dotIdx);
        }
        String md5Name = md5(name);
        // If hashing failed, the original base name is kept with its extension.
        return (md5Name != null ? md5Name : name) + ext;
    }

    /**
     * 计算字符串的md5值
     */
    private String md5(String str) {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            md.update(str.getBytes(StandardCharsets.UTF_8));
            // The signum 1 makes the digest a positive number; toString(16) drops leading zeros,
            // so the result can be shorter than 32 hex digits.
            BigInteger bi = new BigInteger(1, md.digest());
            return bi.toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Returns null, which getMd5FileName replaces with the unhashed name.
            logger.error("compute md5 error: {}", e.getMessage(), e);
            return null;
        }
    }

}
