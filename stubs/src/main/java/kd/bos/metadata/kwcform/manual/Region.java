// Stand-in for the host's kd.bos.metadata.kwcform.manual.Region: a region of a KWC page and its controls.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class Region {
    private List<KWCControl> controls = new ArrayList<>();

    /** Reads the controls/control elements of a region element. */
    Region(Element element) {
        for (Element control : Page.items(element, "controls", "control")) {
            controls.add(new KWCControl(control));
        }
    }

    public List<KWCControl> getControls() {
        return controls;
    }
}
