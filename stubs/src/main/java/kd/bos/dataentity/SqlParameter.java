// Stand-in for the host's kd.bos.dataentity.SqlParameter: a named, typed value that DB binds by value.
package kd.bos.dataentity;

public class SqlParameter extends kd.bos.db.SqlParameter {
    public SqlParameter(String name, int dbType, Object value) {
        super(name, dbType, value);
    }
}
