// Stand-in for the host's kd.bos.exception.KDException: a platform exception with an error code; the message is the code's pattern with the args.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(ErrorCode code, Object... args) {
        super(String.format(code.getMessage(), args));
    }
}
