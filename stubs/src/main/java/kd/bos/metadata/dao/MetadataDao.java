// Stand-in for the host's kd.bos.metadata.dao.MetadataDao: reads design metadata by number and id.
package kd.bos.metadata.dao;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return DB.query(DBRoute.meta, "select fid from " + table(category) + " where fnumber = ?", new Object[] {number},
            rs -> rs.next() ? rs.getString(1) : null);
    }

    /** The form (its root element from the record's data, a plain FormAp when it has none) or entity of the id; null when none. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        return DB.query(DBRoute.meta, "select * from " + table(category) + " where fid = ?", new Object[] {id}, rs -> {
            if (!rs.next()) {
                return null;
            }
            AbstractMetadata meta;
            if (category == MetaCategory.Form) {
                FormMetadata form = new FormMetadata();
                form.setModelType(rs.getString("fmodeltype"));
                form.setEntityId(rs.getString("fentityid"));
                String data = rs.getString("fdata");
                form.setRootAp(data == null ? new FormAp() : SerializationUtils.fromJsonString(data, FormAp.class));
                meta = form;
            } else {
                meta = new EntityMetadata();
            }
            meta.setId(rs.getString("fid"));
            meta.setKey(rs.getString("fnumber"));
            meta.setIsv(rs.getString("fisv"));
            meta.setDevType(rs.getString("fdevtype"));
            meta.setMasterId(rs.getString("fmasterid"));
            meta.setParentId(rs.getString("fparentid"));
            meta.setInheritPath(rs.getString("finheritpath"));
            return meta;
        });
    }

    public static String getNumberById(String id) {
        return DB.query(DBRoute.meta, "select fnumber from " + table(MetaCategory.Form) + " where fid = ?", new Object[] {id},
            rs -> rs.next() ? rs.getString(1) : null);
    }

    /** The stand-in keeps no language resources apart from the design records, so there is nothing to clear. */
    public static void clearLangResourceCache(String id, String bizAppId) {
    }

    private static String table(MetaCategory category) {
        return OrmUtils.getDataEntityType(category == MetaCategory.Form ? DesignFormMeta.class : DesignEntityMeta.class).getAlias();
    }
}
