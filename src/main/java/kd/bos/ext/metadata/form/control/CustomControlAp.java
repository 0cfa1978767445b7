/*
 * Holds the design-time metadata of a custom control: the schema info naming its component, and
 * the custom properties set on it. createControl puts each custom property at the top level of
 * the control map.
 */
package kd.bos.ext.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.metadata.form.ControlAp;

/**
 * 自定义控件
 */
public class CustomControlAp<T extends CustomControl> extends ControlAp<T> {

    private CtlSchemaInfo ctlSchemaInfo;

    private Map<String, Object> customProperties = new HashMap<>();

    @ComplexPropertyAttribute(name = "CtlSchemaInfo")
    public CtlSchemaInfo getCtlSchemaInfo() {
        return ctlSchemaInfo;
    }

    public void setCtlSchemaInfo(CtlSchemaInfo ctlSchemaInfo) {
        this.ctlSchemaInfo = ctlSchemaInfo;
    }

    @SimplePropertyAttribute(name = "CustomProperties")
    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.putAll(customProperties);
        return ctl;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T createRuntimeControl() {
        return (T) new CustomControl();
    }
}
