// Stand-in for the host's kd.bos.metadata.kwcform.manual.Region: a region of a KWC page and its controls.
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

public class Region {
    private List<KWCControl> controls = new ArrayList<>();

    public List<KWCControl> getControls() {
        return controls;
    }
}
