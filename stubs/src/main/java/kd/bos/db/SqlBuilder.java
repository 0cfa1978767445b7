// Stand-in for the host's kd.bos.db.SqlBuilder: collects SQL text and its parameters; appendIn writes "field in (?,?,...)".
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Appends SQL text and collects its parameters in order; appendIn with an empty collection writes
 * "in (null)", which matches no row.
 */
public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        Collections.addAll(params, values);
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        return appendIn(field, Arrays.asList(values));
    }

    public SqlBuilder appendIn(String field, Collection<?> values) {
        sql.append(field).append(" in (");
        if (values.isEmpty()) {
            sql.append("null");
        }
        String sep = "";
        for (Object value : values) {
            sql.append(sep).append('?');
            params.add(value);
            sep = ",";
        }
        sql.append(')');
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
