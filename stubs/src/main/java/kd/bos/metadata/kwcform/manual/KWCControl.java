// Stand-in for the host's kd.bos.metadata.kwcform.manual.KWCControl: a control of a KWC page and its properties.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

public class KWCControl {
    private String name;
    private List<KWCProperty> propertys = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<KWCProperty> getPropertys() {
        return propertys;
    }
}
