// Stand-in for the host's kd.bos.db.SqlParameter: a named, typed value that DB binds by value.
package kd.bos.db;

public class SqlParameter {
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
