/*
 * Unchecked exception built from a message string alone.
 */
package cn.uc.library.easydownload.exception;

public class DownloadException extends RuntimeException {

    public DownloadException(String message) {
        super(message);
    }
}
