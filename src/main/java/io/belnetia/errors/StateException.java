package io.belnetia.errors;

public class StateException extends RuntimeException {

    public StateException(String m) {
        super(m);
    }

}
