// Stand-in for the host's kd.bos.metadata.form.FormAp: the root element of a form.
package kd.bos.metadata.form;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** Written as JSON with its class, so a KWCFormAp reads back as one. */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class FormAp {
    private boolean enableExtendProperty;

    public boolean isEnableExtendProperty() {
        return enableExtendProperty;
    }

    public void setEnableExtendProperty(boolean enableExtendProperty) {
        this.enableExtendProperty = enableExtendProperty;
    }
}
