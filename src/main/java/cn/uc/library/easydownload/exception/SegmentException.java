/*
 * Unchecked exception holding just a message and no cause.
 */
package cn.uc.library.easydownload.exception;

public class SegmentException extends RuntimeException {

    public SegmentException(String message) {
        super(message);
    }
}
