/*
 * Unchecked exception carrying a message and nothing else.
 */
package cn.uc.library.easydownload.exception;

public class UrlException extends RuntimeException {

    public UrlException(String message) {
        super(message);
    }
}
