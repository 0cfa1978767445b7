// Stand-in for the host's kd.bos.exception.BosErrorCode: the platform's error codes that this module raises.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "%s");
}
