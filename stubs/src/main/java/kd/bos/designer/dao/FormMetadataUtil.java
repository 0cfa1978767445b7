// Stand-in for the host's kd.bos.designer.dao.FormMetadataUtil: the client map of a control placed in a form of a model type.
package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataUtil {
    public static Map<String, Object> controlApToMap(String modelType, ControlAp<?> ctlAp) {
        FormMetadata form = new FormMetadata();
        form.setModelType(modelType);
        ctlAp.setFormMetadata(form);
        return ctlAp.createControl();
    }
}
