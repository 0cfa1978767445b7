// Stand-in for the host's kd.bos.metadata.kwcform.manual.Page: a KWC page read from its XML.
package kd.bos.metadata.kwcform.manual;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCFormAp;
import kd.bos.servicehelper.DBServiceHelper;

public class Page {
    private String name;
    private LocaleString masterLabel;
    private String app;
    private String isv;
    private String parent;
    private String bizUnit;
    private int version;
    private List<Region> regions = new ArrayList<>();

    /**
     * Reads the root element's values (each an attribute or a child element of that name) and its
     * regions/region/controls/control/propertys/property; null when the XML or the version cannot be read.
     */
    public static Page fromXML(String xml) {
        try {
            SAXReader reader = new SAXReader();
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = reader.read(new StringReader(xml)).getRootElement();
            Page page = new Page();
            page.name = value(root, "name");
            String label = value(root, "masterLabel");
            page.masterLabel = label == null ? null : new LocaleString(label);
            page.app = value(root, "app");
            page.isv = value(root, "isv");
            page.parent = value(root, "parent");
            page.bizUnit = value(root, "bizUnit");
            String version = value(root, "version");
            page.version = version == null || version.isBlank() ? 0 : Integer.parseInt(version.trim());
            for (Element region : items(root, "regions", "region")) {
                page.regions.add(new Region(region));
            }
            return page;
        } catch (DocumentException | SAXException | NumberFormatException e) {
            return null;
        }
    }

    /** The attribute of this name, else the text of the child element of this name, else null. */
    static String value(Element element, String name) {
        String value = element.attributeValue(name);
        return value != null ? value : element.elementText(name);
    }

    /** The item elements inside the wrapper element, none when there is no wrapper. */
    static List<Element> items(Element element, String wrapper, String item) {
        Element list = element.element(wrapper);
        return list == null ? new ArrayList<>() : list.elements(item);
    }

    /**
     * Form and entity metadata of the page (model type KWCFormModel, a KWCFormAp root carrying the
     * page's version), keyed by the page name in the page's isv and app. The ids, the development
     * state, the inheritance and the root's extendability of the old metadata are kept; without old
     * metadata the ids are new and the page may be extended.
     */
    public FormMetadata buildFullMetadata(FormMetadata oldMeta) {
        FormMetadata form = new FormMetadata();
        EntityMetadata entity = new EntityMetadata();
        KWCFormAp root = new KWCFormAp();
        if (oldMeta == null) {
            form.setId(DBServiceHelper.genStringId());
            entity.setId(DBServiceHelper.genStringId());
            root.setEnableExtendProperty(true);
        } else {
            keep(oldMeta, form);
            if (oldMeta.getEntityMetadata() != null) {
                keep(oldMeta.getEntityMetadata(), entity);
            } else {
                entity.setId(DBServiceHelper.genStringId());
            }
            root.setEnableExtendProperty(oldMeta.getRootAp() != null && oldMeta.getRootAp().isEnableExtendProperty());
        }
        root.setVersion(version);
        form.setModelType("KWCFormModel");
        form.setRootAp(root);
        String appId = AppReader.getAppIdByNumber(app);
        for (AbstractMetadata meta : new AbstractMetadata[] {form, entity}) {
            meta.setKey(name);
            meta.setName(masterLabel);
            meta.setIsv(isv);
            meta.setBizappId(appId);
        }
        form.bindEntityMetadata(entity);
        form.setEntityId(entity.getId());
        return form;
    }

    private static void keep(AbstractMetadata from, AbstractMetadata to) {
        to.setId(from.getId());
        to.setDevType(from.getDevType());
        to.setMasterId(from.getMasterId());
        to.setParentId(from.getParentId());
        to.setInheritPath(from.getInheritPath());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getMasterLabel() {
        return masterLabel;
    }

    public String getApp() {
        return app;
    }

    public String getIsv() {
        return isv;
    }

    public String getParent() {
        return parent;
    }

    public String getBizUnit() {
        return bizUnit;
    }

    public int getVersion() {
        return version;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
