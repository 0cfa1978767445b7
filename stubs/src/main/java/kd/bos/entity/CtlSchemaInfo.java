// Stand-in for the host's kd.bos.entity.CtlSchemaInfo: which component scheme (id, developer, app) a custom control shows.
package kd.bos.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CtlSchemaInfo {
    private String schemaId;
    private String isvId;
    private String moduleId;

    @SimplePropertyAttribute(name = "SchemaId")
    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    @SimplePropertyAttribute(name = "IsvId")
    public String getIsvId() {
        return isvId;
    }

    public void setIsvId(String isvId) {
        this.isvId = isvId;
    }

    @SimplePropertyAttribute(name = "ModuleId")
    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /** The element number of the scheme's control: developer-app-schemeAp. */
    public String buildFullControlAp() {
        return String.format("%s-%s-%sAp", isvId, moduleId, schemaId);
    }
}
