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

import org.apache.commons.beanutils.BeanUtils;
import org.dom4j.Element;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.metadata.form.control.KWCControlAp;
import kd.bos.ext.metadata.form.control.MapControlAp;
import kd.bos.ext.metadata.form.field.NameSegTextFieldEdit;
import kd.bos.ext.service.kwc.KWCConfigDeployServiceImpl;
import kd.bos.ext.service.kwc.KWCControllerApiController;
import kd.bos.ext.service.kwc.KWCControllerDeployServiceImpl;
import kd.bos.ext.service.kwc.KWCDomainModelTypeService;
import kd.bos.ext.service.kwc.KWCPageDeployServiceImpl;
import kd.bos.ext.utils.NameControlUtil;
import kd.bos.form.BindingContext;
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Runs one command-line job against the module's code and prints the result. The first word picks
 * a deploy service, the config list form, a control, a dialog or a name helper, and any other word
 * is looked up as an endpoint on the listed controllers. main closes the held database connection
 * even when the job throws.
 */
public class ExampleHost {
    /** The OpenAPI controllers of the "kwc" endpoints. */
    private static final Class<?>[] CONTROLLERS = {KWCDomainModelTypeService.class, KWCControllerApiController.class};

    public static void main(String[] args) throws Exception {
        try {
            run(args);
        } finally {
            DB.close();
        }
    }

    private static void run(String[] args) throws Exception {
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
                // && binds tighter than ||, so a method matches on either its POST or its GET
                // mapping value, and the first match found is invoked on a new instance.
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
            // The path is taken from the second character on, as in @data.zip, so the first
            // character is dropped whether or not it is @.
            Path path = Path.of(value.substring(1));
            OpenApiFile file = new OpenApiFile();
            file.setFileName(path.getFileName().toString());
            file.setFileData(Files.readAllBytes(path));
            return file;
        } else if (type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        // For other types the value is the text itself, or the whole file's content when it starts
        // with @.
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
        // Without delete the filter array is null and every record is listed; with delete only
        // records named in the arguments are queried, printed and deleted.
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

    /** control map key=K grow=N showSearchBox=true|false: the client map of a MapControlAp and the class of its runtime control. */
    static void controlMap(Map<String, String> params) throws Exception {
        MapControlAp ap = new MapControlAp();
        BeanUtils.populate(ap, params);
        Method runtime = ControlAp.class.getDeclaredMethod("createRuntimeControl");
        runtime.setAccessible(true);
        System.out.println(SerializationUtils.toJsonString(ap.createControl()) + " runtime=" + runtime.invoke(ap).getClass().getName());
    }

    /**
     * ctrlconfig itemId=.. metaType=.. propertyName=.. value=JSON FIELD.ROW=text...: opens the custom-property dialog with
     * these params (value: the rows as a JSON list, or @file of it), sets field fkey, fvalue or description of row ROW (from 0; rows added as
     * needed), clicks btnok; prints what the parent got, or the notifications when the dialog stays open.
     */
    static void ctrlconfig(Map<String, String> params) throws IOException {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ctrlconfig");
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().indexOf('.') < 0) {
                parameter.setCustomParam(param.getKey(), convert(param.getValue(), String.class));
            }
        }
        FormView view = FormView.open(parameter);
        IDataModel model = view.getModel();
        params.forEach((name, text) -> {
            int dot = name.indexOf('.');
            if (dot < 0) {
                return;
            }
            // Row indexes count from 0, so setting row 3 on an entry with 1 row first adds 3 + 1 -
            // 1 = 3 rows.
            int row = Integer.parseInt(name.substring(dot + 1)), size = model.getEntryEntity("entryentity").size();
            if (row >= size) {
                model.batchCreateNewEntryRow("entryentity", row + 1 - size);
            }
            model.setValue(name.substring(0, dot), text, row);
        });
        view.getControl("btnok").click();
        System.out.println(view.isClosed() ? "returned=" + SerializationUtils.toJsonString(view.getReturnedData()) : view.getNotifications());
    }

    /**
     * namefield FIELD=text NAME.LANG=text STYLEFIELD=number tracked=false: opens the example's form namefield (segments
     * firstname, lastname; styles namestyle for fullname, sortstyle for sortname), sets the row's fields (a name style by its
     * number in cts_nameconfigformat), binds each segment field (on a copy the model does not track with tracked=false);
     * prints each name field and whether it is enabled.
     */
    static void namefield(Map<String, String> params) throws Exception {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("namefield");
        FormView view = FormView.open(parameter);
        DynamicObject row = view.getModel().getDataEntity();
        // With tracked=false the fields go to a fresh instance of the same type, which the form's
        // model does not hold.
        if ("false".equals(params.remove("tracked"))) {
            row = row.getDataEntityType().createInstance();
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            String[] name = param.getKey().split("\\.", 2);
            IDataEntityProperty field = row.getDataEntityType().getProperties().stream().filter(p -> p.getName().equals(name[0]))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no field " + name[0]));
            if (field instanceof BasedataProp) {
                DynamicObject[] styles = BusinessDataServiceHelper.load("cts_nameconfigformat", null, new QFilter[] {new QFilter("number", "=", param.getValue())});
                if (styles.length == 0) {
                    throw new IllegalArgumentException("no name style " + param.getValue());
                }
                row.set(name[0], styles[0]);
            } else if (name.length > 1) {
                LocaleString text = row.get(name[0]) == null ? new LocaleString() : (LocaleString) row.get(name[0]);
                text.setItem(name[1], param.getValue());
                row.set(name[0], text);
            } else {
                row.set(name[0], param.getValue());
            }
        }
        // Each layout control is cast to NameSegTextFieldEdit, so any other control type throws
        // ClassCastException.
        for (Element control : FormView.layout("namefield").elements("control")) {
            NameSegTextFieldEdit edit = (NameSegTextFieldEdit) view.getControl(control.attributeValue("key"));
            edit.bindData(new BindingContext(row));
            String key = edit.getI18nNameKey();
            System.out.println(key + "=" + SerializationUtils.toJsonString(row.get(key)) + " enabled=" + view.isEnabled(key));
        }
    }

    /**
     * nameutil getNameFormatStr STYLEID FIELD=text... | getNameStyleConfig STYLEID | getCountryDefaultNameStyleId COUNTRYID |
     * getCountryNameTextStyles COUNTRYID | controlApToMap MODELTYPE key=K grow=N showSearchBox=true (of a map control) |
     * copyILocaleString LANG=text...: prints what the NameControlUtil call gives.
     */
    static void nameutil(String[] args) throws Exception {
        Map<String, String> params = params(args, 2);
        Object result;
        switch (args[0]) {
            case "getNameFormatStr":
                result = NameControlUtil.getNameFormatStr(Long.valueOf(args[1]), params);
                break;
            case "getNameStyleConfig":
                result = NameControlUtil.getNameStyleConfig(Long.valueOf(args[1]));
                break;
            case "getCountryDefaultNameStyleId":
                result = NameControlUtil.getCountryDefaultNameStyleId(Long.valueOf(args[1]));
                break;
            case "getCountryNameTextStyles":
                result = NameControlUtil.getCountryNameTextStyles(Long.valueOf(args[1]));
                break;
            case "controlApToMap":
                MapControlAp ap = new MapControlAp();
                BeanUtils.populate(ap, params);
                result = NameControlUtil.controlApToMap(args[1], ap);
                break;
            case "copyILocaleString":
                LocaleString text = new LocaleString();
                text.putAll(params(args, 1));
                result = NameControlUtil.copyILocaleString(text);
                break;
            default:
                throw new IllegalArgumentException("no NameControlUtil call " + args[0]);
        }
        System.out.println(SerializationUtils.toJsonString(result));
    }

    /** name=value arguments from the given index on. */
    static Map<String, String> params(String[] args, int from) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String arg : Arrays.copyOfRange(args, from, args.length)) {
            int eq = arg.indexOf('=');
            // An argument without = becomes a name with an empty value, and a repeated name keeps
            // its last value in its first position.
            params.put(eq < 0 ? arg : arg.substring(0, eq), eq < 0 ? "" : arg.substring(eq + 1));
        }
        return params;
    }
}
