/*
 * Deletes control schema and element type rows by direct SQL on the meta route. In both cases keys
 * are resolved first, and localized or child rows are deleted before the main rows. No transaction
 * is opened in these methods.
 */
package kd.bos.ext.service.kwc;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlBuilder;

/**
 * KWC元数据接口的工具类
 */
public class KWCUtil {
    /** 删除KWC自定义控件。控件是特殊的元数据。 */
    public static void deleteControlSchema(final String schemaId, final String isvId, final String moduleId) {
        // Wraps one triple in the batch form. The array order of schemaId, isvId and moduleId must
        // match the order readCtrlSchemaIds reads.
        List<String[]> paramList = new ArrayList<>(1);
        paramList.add(new String[] {schemaId, isvId, moduleId});
        deleteControlSchemas(paramList);
    }

    /** 批量删除KWC自定义控件。控件是特殊的元数据。 */
    public static void deleteControlSchemas(final List<String[]> paramList) {
        // If no triple matches a stored schema, nothing is deleted.
        Long[] ids = readCtrlSchemaIds(paramList);
        if (ids == null || ids.length == 0) {
            return;
        }

        // Locale rows are deleted before the main rows, both keyed by the same fid values.
        SqlBuilder deleteLocaleSql =
            new SqlBuilder().append("delete from t_meta_ctlschema_L where ").appendIn("fid", ids);
        DB.execute(DBRoute.meta, deleteLocaleSql);

        SqlBuilder deleteSql = new SqlBuilder().append("delete from t_meta_ctlschema where ").appendIn("fid", ids);
        DB.execute(DBRoute.meta, deleteSql);
    }

    /** 删除KWC域模型的公共类型 */
    public static void deleteElementType(final String[] numbers) {
        // Resolves type numbers to fid values. If none match, nothing is deleted.
        SqlBuilder selectSql = new SqlBuilder().append("select fid from t_dm_elementtype where  ").appendIn("fnumber ", numbers);
        List<Object> ids = DB.query(DBRoute.meta, selectSql, (ResultSet rs) -> {
            List<Object> r = new ArrayList<Object>(16);
            while (rs.next()) {
                r.add(rs.getLong("fid"));
            }
            return r;
        });
        if (ids.isEmpty()) {
            return;
        }

        // Entry locale rows are found through a subquery on t_dm_elementtypeentry, so they must be
        // deleted before the entries themselves. The full order is entry locale, entry, type
        // locale, type.
        SqlBuilder deleteEntryLocaleSql = new SqlBuilder()
            .append("delete from t_dm_elementtypeentry_L where fentryid in (select fentryid from t_dm_elementtypeentry where   ").appendIn("fid ", ids)
            .append(")");
        DB.execute(DBRoute.meta, deleteEntryLocaleSql);
        SqlBuilder deleteEntrySql =
            new SqlBuilder().append("delete from t_dm_elementtypeentry where ").appendIn("fid ", ids);
        DB.execute(DBRoute.meta, deleteEntrySql);

        SqlBuilder deleteLocaleSql =
            new SqlBuilder().append("delete from t_dm_elementtype_l where  ").appendIn("fid ", ids);
        DB.execute(DBRoute.meta, deleteLocaleSql);
        SqlBuilder deleteSql = new SqlBuilder().append("delete from t_dm_elementtype where ").appendIn("fid  ", ids);
        DB.execute(DBRoute.meta, deleteSql);
    }

    /** 按方案标识、开发商和应用读取控件方案的主键 */
    private static Long[] readCtrlSchemaIds(final List<String[]> paramList) {
        if (paramList == null || paramList.isEmpty()) {
            return new Long[0];
        }

        List<Long> ids = new ArrayList<>(paramList.size());
        for (String[] params : paramList) {
            String schemaId = params[0];
            String isv = params[1];
            String moduleId = params[2];
            // One query runs per triple, matching all three columns and keeping only the first
            // row's fid.
            SqlBuilder sql = new SqlBuilder().append("select fid from t_meta_ctlschema where ");
            sql.append("fschemaid = ? ", schemaId);
            sql.append("and fisvid = ? ", isv);
            sql.append("and fmoduleid = ? ", moduleId);
            Long id = DB.query(DBRoute.meta, sql, new ResultSetHandler<Long>() {
                @Override
                public Long handle(ResultSet rs) throws Exception {
                    if (rs.next()) {
                        return rs.getLong("fid");
                    }
                    return null;
                }
            });
            // Triples with no matching row are skipped silently. For example, three triples with
            // one missing yield two ids.
            if (id != null) {
                ids.add(id);
            }
        }

        return ids.toArray(new Long[0]);
    }

}
