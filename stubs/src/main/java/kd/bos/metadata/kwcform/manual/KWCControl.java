// Stand-in for the host's kd.bos.metadata.kwcform.manual.KWCControl: a control of a KWC page and its properties.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class KWCControl {
    private String name;
    private List<KWCProperty> propertys = new ArrayList<>();

    /** Reads the name and the propertys/property elements of a control element. */
    KWCControl(Element element) {
        name = Page.value(element, "name");
        for (Element property : Page.items(element, "propertys", "property")) {
            propertys.add(new KWCProperty(Page.value(property, "name")));
        }
    }

    public String getName() {
        return name;
    }

    public List<KWCProperty> getPropertys() {
        return propertys;
    }
}
