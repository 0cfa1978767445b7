// Stand-in for the host's kd.bos.metadata.domainmodel.Property: a property of an element type, with its editor and hide maps.
package kd.bos.metadata.domainmodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Property {
    private String propertyName;
    private LocaleString name;
    private LocaleString description;
    private Map<String, Object> editor = new HashMap<>();
    private Map<String, Object> hide;

    @SimplePropertyAttribute(name = "PropertyName")
    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    @SimplePropertyAttribute(name = "Name")
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "Description")
    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    @SimplePropertyAttribute(name = "Editor")
    public Map<String, Object> getEditor() {
        return editor;
    }

    public void setEditor(Map<String, Object> editor) {
        this.editor = editor;
    }

    @SimplePropertyAttribute(name = "Hide")
    public Map<String, Object> getHide() {
        return hide;
    }

    public void setHide(Map<String, Object> hide) {
        this.hide = hide;
    }
}
