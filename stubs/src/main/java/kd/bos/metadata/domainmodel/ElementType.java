// Stand-in for the host's kd.bos.metadata.domainmodel.ElementType: a kind of element a model type offers, and its properties.
package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.CtlSchemaInfo;

public class ElementType {
    private String id;
    private LocaleString name;
    private String packageName;
    private String extendClassName;
    private String extendFontClass;
    private CtlSchemaInfo ctlSchemaInfo;
    private List<Property> properties = new ArrayList<>();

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

    @SimplePropertyAttribute(name = "PackageName")
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @SimplePropertyAttribute(name = "ExtendClassName")
    public String getExtendClassName() {
        return extendClassName;
    }

    public void setExtendClassName(String extendClassName) {
        this.extendClassName = extendClassName;
    }

    @SimplePropertyAttribute(name = "ExtendFontClass")
    public String getExtendFontClass() {
        return extendFontClass;
    }

    public void setExtendFontClass(String extendFontClass) {
        this.extendFontClass = extendFontClass;
    }

    @ComplexPropertyAttribute(name = "CtlSchemaInfo")
    public CtlSchemaInfo getCtlSchemaInfo() {
        return ctlSchemaInfo;
    }

    public void setCtlSchemaInfo(CtlSchemaInfo ctlSchemaInfo) {
        this.ctlSchemaInfo = ctlSchemaInfo;
    }

    @CollectionPropertyAttribute(name = "Properties", collectionItemPropertyType = Property.class)
    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }

    public void addProperty(Property property) {
        properties.add(property);
    }
}
