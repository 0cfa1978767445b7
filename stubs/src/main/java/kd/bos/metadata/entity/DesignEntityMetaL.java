// Stand-in for the host's kd.bos.metadata.entity.DesignEntityMetaL: one language's design record of an entity.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.DesignMetaL;

@DataEntityTypeAttribute(tableName = "t_meta_entitydesign_l")
public class DesignEntityMetaL extends DesignMetaL {
}
