// Stand-in for the host's kd.bos.metadata.dao.MetadataDao: reads design metadata by number and id.
package kd.bos.metadata.dao;

import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return null;
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return null;
    }

    public static String getNumberById(String id) {
        return null;
    }

    public static void clearLangResourceCache(String id, String bizAppId) {
    }
}
