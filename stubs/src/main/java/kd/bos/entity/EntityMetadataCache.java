// Stand-in for the host's kd.bos.entity.EntityMetadataCache: the cache of runtime entity types.
package kd.bos.entity;

public class EntityMetadataCache {
    public static void removeDataEntityTypeLocalCache(String id) {
    }
}
