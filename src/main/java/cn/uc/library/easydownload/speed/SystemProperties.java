/*
 * Reads boolean and int settings from JVM system properties, with defaults.
 */
package cn.uc.library.easydownload.speed;

/**
 * Reads the engine's tuning values from the JVM system properties.
 */
public final class SystemProperties {

    public static boolean getBooleanProperty(String key, boolean def) {
        // A set value other than "true" (any case) yields false, not def.
        return Boolean.parseBoolean(System.getProperty(key, Boolean.toString(def)));
    }

    public static int getIntProperty(String key, int def) {
        // A missing or unparsable value yields def.
        return Integer.getInteger(key, def);
    }
}
