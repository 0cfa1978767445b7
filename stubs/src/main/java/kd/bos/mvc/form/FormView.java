// Stand-in for the host's kd.bos.mvc.form.FormView: an open form built from its plain layout file (forms/<number>.xml on the class path).
package kd.bos.mvc.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Builds a headless form from its layout element. The constructor makes the model and the
 * controls, and open() then adds the plug-ins and calls registerListener on each; on a form that
 * is not a list, it also creates the row and calls afterCreateNewData. Notifications, operations,
 * returned data, closing and enabled states are only stored in fields for callers to read back,
 * where the platform's view sends them to a client.
 */
public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final FormDataModel model;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private Object returnedData;
    private boolean closed;

    private FormView(FormShowParameter parameter, Element layout) throws Exception {
        this.parameter = parameter;
        this.model = new FormDataModel(layout);
        for (Element element : layout.elements("control")) {
            Control control = (Control) create(element.attributeValue("class"));
            populate(control, element);
            control.setView(this);
            controls.put(control.getKey(), control);
        }
    }

    /**
     * Opens the form of the parameter's form id: its model and controls, then its plug-ins, which get
     * registerListener and, on a form that is not a list, afterCreateNewData.
     */
    public static FormView open(FormShowParameter parameter) {
        try {
            Element layout = layout(parameter.getFormId());
            FormView view = new FormView(parameter, layout);
            List<AbstractFormPlugin> plugins = new ArrayList<>();
            for (Element element : layout.elements("plugin")) {
                AbstractFormPlugin plugin = (AbstractFormPlugin) create(element.attributeValue("class"));
                plugin.setView(view);
                plugins.add(plugin);
            }
            for (AbstractFormPlugin plugin : plugins) {
                plugin.registerListener(new EventObject(view));
            }
            if (!"true".equals(layout.attributeValue("list"))) {
                view.model.createNewData();
                for (AbstractFormPlugin plugin : plugins) {
                    plugin.afterCreateNewData(new EventObject(view.model));
                }
            }
            return view;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The layout of a form, read from forms/<number>.xml on the class path. */
    public static Element layout(String number) throws Exception {
        try (InputStream in = FormView.class.getResourceAsStream("/forms/" + number + ".xml")) {
            if (in == null) {
                throw new IllegalArgumentException("no layout for form " + number);
            }
            return new SAXReader().read(in).getRootElement();
        }
    }

    static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Sets the bean properties named by the element's attributes, other than class. */
    static void populate(Object bean, Element element) throws ReflectiveOperationException {
        for (Attribute attribute : element.attributes()) {
            if (!"class".equals(attribute.getName())) {
                BeanUtils.setProperty(bean, attribute.getName(), attribute.getValue());
            }
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public Control getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    /** The operations of a headless form have nothing to redraw; the call is recorded. */
    @Override
    public void invokeOperation(String operationKey) {
        notifications.add("operation: " + operationKey);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnedData = data;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /** What the form showed the user, in order. */
    public List<String> getNotifications() {
        return notifications;
    }

    public Object getReturnedData() {
        return returnedData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEnabled(String key) {
        // Keys never passed to setEnable count as enabled.
        return enabled.getOrDefault(key, true);
    }
}
