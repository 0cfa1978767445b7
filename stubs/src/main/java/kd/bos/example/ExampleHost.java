// Stand-in for the host platform's part in the module's jobs: it calls each entry the way the host does and prints what comes back.
package kd.bos.example;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.metadata.form.control.KWCControlAp;
import kd.bos.ext.service.kwc.KWCConfigDeployServiceImpl;
import kd.bos.ext.service.kwc.KWCControllerApiController;
import kd.bos.ext.service.kwc.KWCControllerDeployServiceImpl;
import kd.bos.ext.service.kwc.KWCDomainModelTypeService;
import kd.bos.ext.service.kwc.KWCPageDeployServiceImpl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Toolbar;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;
import kd.bos.mvc.form.FormView;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.IMetadataDeployService;
import kd.bos.service.metadata.MetadataDeployFile;
import kd.bos.service.metadata.MetadataDeployResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ExampleHost {
    /** The OpenAPI controllers of the "kwc" endpoints. */
    private static final Class<?>[] CONTROLLERS = {KWCDomainModelTypeService.class, KWCControllerApiController.class};

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: COMMAND name=value name=@file ... (see README)");
            return;
        }
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (args[0]) {
            case "deploy":
                deploy(rest);
                break;
            case "kwcconfig":
                kwcconfig(rest);
                break;
            case "control":
                if (rest.length > 0 && "map".equals(rest[0])) {
                    controlMap(params(rest, 1));
                } else {
                    controlKwc(params(rest, 1));
                }
                break;
            case "ctrlconfig":
                ctrlconfig(params(rest, 0));
                break;
            case "namefield":
                namefield(params(rest, 0));
                break;
            case "nameutil":
                nameutil(rest);
                break;
            default:
                System.out.println(format(callEndpoint(args[0], params(rest, 0))));
        }
    }

    /** Calls the endpoint the host knows by this name, binding its parameters by name. */
    static CustomApiResult<?> callEndpoint(String name, Map<String, String> params) throws Exception {
        for (Class<?> controller : CONTROLLERS) {
            for (Method method : controller.getMethods()) {
                ApiPostMapping post = method.getAnnotation(ApiPostMapping.class);
                ApiGetMapping get = method.getAnnotation(ApiGetMapping.class);
                if (post != null && post.value().equals(name) || get != null && get.value().equals(name)) {
                    List<Object> values = new ArrayList<>();
                    for (Parameter parameter : method.getParameters()) {
                        values.add(convert(params.get(parameter.getName()), parameter.getType()));
                    }
                    return (CustomApiResult<?>) method.invoke(controller.getDeclaredConstructor().newInstance(), values.toArray());
                }
            }
        }
        throw new IllegalArgumentException("no endpoint " + name);
    }

    private static Object convert(String value, Class<?> type) throws IOException {
        if (value == null) {
            return null;
        } else if (type == OpenApiFile.class) {
            Path path = Path.of(value.substring(1));
            OpenApiFile file = new OpenApiFile();
            file.setFileName(path.getFileName().toString());
            file.setFileData(Files.readAllBytes(path));
            return file;
        } else if (type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value.startsWith("@") ? Files.readString(Path.of(value.substring(1))) : value;
    }

    static String format(CustomApiResult<?> result) {
        return "status=" + result.isStatus() + " errorCode=" + result.getErrorCode() + " message=" + result.getMessage()
            + " data=" + SerializationUtils.toJsonString(result.getData());
    }

    /** The metadata deploy tool: hands the files of one kind to the deploy service of that kind. */
    static MetadataDeployResult deploy(String[] args) throws IOException {
        IMetadataDeployService service;
        switch (args[0]) {
            case "config":
                service = new KWCConfigDeployServiceImpl();
                break;
            case "page":
                service = new KWCPageDeployServiceImpl();
                break;
            case "controller":
                service = new KWCControllerDeployServiceImpl();
                break;
            default:
                throw new IllegalArgumentException("deploy config|page|controller FILE...");
        }
        List<MetadataDeployFile> files = new ArrayList<>();
        for (String name : Arrays.copyOfRange(args, 1, args.length)) {
            MetadataDeployFile file = new MetadataDeployFile();
            file.setContentBytes(Files.readAllBytes(Path.of(name)));
            files.add(file);
        }
        MetadataDeployResult result = service.deploy(files);
        System.out.println("success=" + result.isSuccess() + " errorInfo=" + result.getErrorInfo());
        return result;
    }

    /** The list of bos_devp_kwcconfig: upload FILE through its toolbar, delete NAME... by its delete operation, list. */
    static void kwcconfig(String[] args) throws Exception {
        String entity = "bos_devp_kwcconfig";
        if ("upload".equals(args[0])) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(entity);
            FormView view = FormView.open(parameter);
            Path path = Path.of(args[1]);
            try (InputStream in = Files.newInputStream(path)) {
                String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(path.getFileName().toString(), in, 7200);
                ((Toolbar) view.getControl("toolbarap")).upload(new Object[] {url});
            }
            view.getNotifications().forEach(System.out::println);
            return;
        }
        boolean delete = "delete".equals(args[0]);
        QFilter[] filters = delete ? new QFilter[] {new QFilter("name", "in", Arrays.copyOfRange(args, 1, args.length))} : null;
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, "name,masterlabel,isv,moduleid,entitynumber", filters);
        if (rows.isEmpty()) {
            System.out.println("no records");
        } else if (delete) {
            OperationServiceHelper.executeOperation("delete", entity, rows.stream().map(DynamicObject::getPkValue).toArray());
        }
        for (DynamicObject row : rows) {
            System.out.println((delete ? "deleted " : "") + row.getString("name") + " " + row.getString("masterlabel") + " isv="
                + row.getString("isv") + " app=" + row.getString("moduleid") + " " + row.getString("entitynumber"));
        }
    }

    /**
     * A KWC control: key, schema/isv/module (its schema info), unknown=true (unknowKWCType), form=MODELTYPE (inside a form of
     * that model type, rooted at a KWCFormAp for KWCFormModel); any other name=value is a custom property.
     */
    static void controlKwc(Map<String, String> params) throws Exception {
        KWCControlAp<CustomControl> ap = new KWCControlAp<>();
        ap.setKey(params.remove("key"));
        ap.setUnknowKWCType(Boolean.parseBoolean(params.remove("unknown")));
        if (params.containsKey("schema")) {
            CtlSchemaInfo info = new CtlSchemaInfo();
            info.setSchemaId(params.remove("schema"));
            info.setIsvId(params.remove("isv"));
            info.setModuleId(params.remove("module"));
            ap.setCtlSchemaInfo(info);
        }
        String modelType = params.remove("form");
        if (modelType != null) {
            FormMetadata form = new FormMetadata();
            form.setModelType(modelType);
            form.setRootAp("KWCFormModel".equals(modelType) ? new KWCFormAp() : new FormAp());
            ap.setFormMetadata(form);
        }
        ap.getCustomProperties().putAll(params);
        Map<String, Object> ctl = ap.createControl();
        Method uiType = ControlAp.class.getDeclaredMethod("getUITypeName");
        uiType.setAccessible(true);
        System.out.println("createControl=" + SerializationUtils.toJsonString(ctl) + " ownSchemaInfo="
            + (ctl.get("schemaInfo") == ap.getCtlSchemaInfo()) + " uiType=" + uiType.invoke(ap));
    }

    static void controlMap(Map<String, String> params) {
        throw new UnsupportedOperationException("control map");
    }

    static void ctrlconfig(Map<String, String> params) {
        throw new UnsupportedOperationException("ctrlconfig");
    }

    static void namefield(Map<String, String> params) {
        throw new UnsupportedOperationException("namefield");
    }

    static void nameutil(String[] args) {
        throw new UnsupportedOperationException("nameutil");
    }

    /** name=value arguments from the given index on. */
    static Map<String, String> params(String[] args, int from) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String arg : Arrays.copyOfRange(args, from, args.length)) {
            int eq = arg.indexOf('=');
            params.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        return params;
    }
}
