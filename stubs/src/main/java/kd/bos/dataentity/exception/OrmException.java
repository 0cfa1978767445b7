// Stand-in for the host's kd.bos.dataentity.exception.OrmException: a failure of the ORM.
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {
    public OrmException(String message) {
        super(message);
    }
}
