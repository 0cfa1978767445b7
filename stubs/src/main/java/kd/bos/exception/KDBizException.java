// Stand-in for the host's kd.bos.exception.KDBizException: a business failure.
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(new ErrorCode("bos.biz", "%s"), message);
    }
}
