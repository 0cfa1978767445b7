// Stand-in for the host's kd.bos.metadata.form.ControlAp: the design-time element of a control in a form.
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> {
    /** The form the control belongs to; null outside a form. */
    protected FormMetadata formMetadata;
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    protected String getUITypeName() {
        return getClass().getSimpleName();
    }

    public Map<String, Object> createControl() {
        Map<String, Object> ctl = new HashMap<>();
        ctl.put("id", key);
        return ctl;
    }

    protected abstract T createRuntimeControl();
}
