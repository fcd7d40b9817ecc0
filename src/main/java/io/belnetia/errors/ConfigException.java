package io.belnetia.errors;

public class ConfigException extends RuntimeException {

    public ConfigException(String m) {
        super(m);
    }

}
