// Stand-in for the host's kd.bos.metadata.entity.DesignEntityMeta: the design record of an entity.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.metadata.AbstractDesignMeta;

@DataEntityTypeAttribute(tableName = "t_meta_entitydesign")
public class DesignEntityMeta extends AbstractDesignMeta {
}
