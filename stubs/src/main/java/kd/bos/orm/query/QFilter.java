// Stand-in for the host's kd.bos.orm.query.QFilter: a condition on a field ("=" or "in"), written as SQL on column f<field>.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** The SQL of this condition; its values are added to params. */
    public String toSql(List<Object> params) {
        String column = "f" + property;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            StringBuilder sb = new StringBuilder(column).append(" in (null");
            for (Object v : values) {
                sb.append(",?");
                params.add(v);
            }
            return sb.append(')').toString();
        } else if ("=".equals(cp)) {
            params.add(value);
            return column + " = ?";
        }
        throw new UnsupportedOperationException("QFilter " + cp);
    }
}
