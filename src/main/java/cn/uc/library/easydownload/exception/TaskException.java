/*
 * Unchecked exception constructed only from a message string.
 */
package cn.uc.library.easydownload.exception;

public class TaskException extends RuntimeException {

    public TaskException(String message) {
        super(message);
    }
}
