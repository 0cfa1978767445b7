// Stand-in for the host's kd.bos.metadata.form.DesignFormMetaL: one language's design record of a form.
package kd.bos.metadata.form;

import kd.bos.metadata.DesignMetaL;

public class DesignFormMetaL extends DesignMetaL {
}
