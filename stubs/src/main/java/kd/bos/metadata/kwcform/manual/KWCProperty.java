// Stand-in for the host's kd.bos.metadata.kwcform.manual.KWCProperty: a property of a KWC page control.
package kd.bos.metadata.kwcform.manual;

public class KWCProperty {
    private String name;

    KWCProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
