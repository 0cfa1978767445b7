// Stand-in for the host's kd.bos.metadata.entity.EntityMetadata: the entity part of a form's metadata.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractMetadata;

public class EntityMetadata extends AbstractMetadata {
}
