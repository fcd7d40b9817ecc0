/*
 * Unchecked exception that carries only a message, with no cause.
 */
package cn.uc.library.easydownload.exception;

public class ConfigException extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }
}
