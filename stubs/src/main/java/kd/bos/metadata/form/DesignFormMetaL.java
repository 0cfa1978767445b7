// Stand-in for the host's kd.bos.metadata.form.DesignFormMetaL: one language's design record of a form.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "t_meta_formdesign_l")
public class DesignFormMetaL extends DesignMetaL {
}
