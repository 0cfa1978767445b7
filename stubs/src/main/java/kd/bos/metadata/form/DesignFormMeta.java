// Stand-in for the host's kd.bos.metadata.form.DesignFormMeta: the design record of a form.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.AbstractDesignMeta;

@DataEntityTypeAttribute(tableName = "t_meta_formdesign")
public class DesignFormMeta extends AbstractDesignMeta {
    private String entityId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
