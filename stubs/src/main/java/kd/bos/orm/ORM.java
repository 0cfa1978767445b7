// Stand-in for the host's kd.bos.orm.ORM: the common part of the ORM helpers; entity number to table, field x to column fx, key id to fid.
package kd.bos.orm;

import java.sql.Clob;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Maps only the five entity numbers listed to tables, and reads each entity's properties from its
 * table's live column list, while the platform ORM takes entity types from metadata; any other
 * number throws IllegalArgumentException.
 */
public class ORM {
    private static final Map<String, String> TABLES = Map.of(
        "bos_devp_kwcconfig", "t_dm_kwcconfig",
        "bos_devp_element", "t_dm_elementtype",
        "bos_devportal_unitrelform", "t_devportal_unitrelform",
        "ide_pluginscript", "t_ide_pluginscript",
        "cts_nameconfigformat", "t_cts_nameconfigformat");
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    /** The entity's type: one property per column of its table. */
    public static DynamicObjectType type(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber, number -> {
            String table = TABLES.get(number);
            if (table == null) {
                throw new IllegalArgumentException("unknown entity " + number);
            }
            DynamicObjectType type = new DynamicObjectType(number, table);
            DB.query(DBRoute.meta, "select * from " + table + " where 1 = 0", new Object[0], rs -> {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    type.addProperty(new DynamicSimpleProperty(md.getColumnName(i).toLowerCase().substring(1), md.getColumnType(i)));
                }
                return null;
            });
            return type;
        });
    }

    /** Rows of the entity that pass every filter, with the given fields (all when null) and the key. */
    public static DynamicObjectCollection query(String entityNumber, String fields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType type = type(entityNumber);
        StringBuilder sql = new StringBuilder("select ");
        if (fields == null) {
            sql.append('*');
        } else {
            sql.append("fid");
            for (String field : fields.split(",")) {
                if (!field.isBlank() && !"id".equals(field.trim())) {
                    sql.append(",f").append(field.trim());
                }
            }
        }
        sql.append(" from ").append(type.getAlias()).append(" where 1 = 1");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            sql.append(" and ").append(filter.toSql(params));
        }
        if (orderBy != null && !orderBy.isBlank()) {
            sql.append(" order by f").append(orderBy.trim());
        }
        if (top > 0) {
            sql.append(" limit ").append(top);
        }
        return DB.query(DBRoute.meta, sql.toString(), params.toArray(), rs -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                DynamicObject row = type.createInstance();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    if (value instanceof Clob) {
                        value = rs.getString(i);
                    }
                    row.set(md.getColumnName(i).toLowerCase().substring(1), value);
                }
                row.setFromDatabase(true);
                rows.add(row);
            }
            return rows;
        });
    }

    /** Deletes the rows with these keys. */
    public static void delete(String entityNumber, Object[] pks) {
        List<Object> params = new ArrayList<>();
        DB.execute(DBRoute.meta, "delete from " + type(entityNumber).getAlias() + " where " + new QFilter("id", "in", pks).toSql(params),
            params.toArray());
    }

    /** Inserts a new row (with a fresh key when it has none) or updates one that was loaded. */
    public static void save(DynamicObject row) {
        DynamicObjectType type = row.getDataEntityType();
        List<Object> params = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!"id".equals(property.getName())) {
                columns.append(columns.length() == 0 ? "" : ",").append('f').append(property.getName());
                params.add(row.get(property.getName()));
            }
        }
        if (row.isFromDatabase()) {
            params.add(row.getPkValue());
            DB.execute(DBRoute.meta, "update " + type.getAlias() + " set " + columns.toString().replace(",", " = ?,") + " = ? where fid = ?",
                params.toArray());
        } else {
            if (row.getPkValue() == null) {
                row.set("id", ID.genLongId());
            }
            params.add(row.getPkValue());
            DB.execute(DBRoute.meta, "insert into " + type.getAlias() + " (" + columns + ",fid) values (" + "?,".repeat(params.size() - 1) + "?)",
                params.toArray());
            row.setFromDatabase(true);
        }
    }
}
