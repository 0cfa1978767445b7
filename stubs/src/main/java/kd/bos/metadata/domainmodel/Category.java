// Stand-in for the host's kd.bos.metadata.domainmodel.Category: a category of element types in the designer's toolbox.
package kd.bos.metadata.domainmodel;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Category {
    private String id;
    private LocaleString name;

    @SimplePropertyAttribute(name = "Id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
