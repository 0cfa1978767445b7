// Stand-in for the host's kd.bos.metadata.kwcform.KWCFormAp: the root element of a KWC page, with the page's version.
package kd.bos.metadata.kwcform;

import kd.bos.metadata.form.FormAp;

public class KWCFormAp extends FormAp {
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
