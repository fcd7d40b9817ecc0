/*
 * Unchecked exception carrying only a message; methods may throw it without declaring it.
 */
package io.belnetia.errors;

public class StateException extends RuntimeException {

    public StateException(String message) {
        super(message);
    }

}
