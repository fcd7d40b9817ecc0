/*
 * Wraps one SharedPreferences file, named by prefsName, with static getters and putters for
 * strings, ints, longs and booleans. Each call reopens the file from the given Context in private
 * mode. Writes go through an editor and are committed with apply, so they return before reaching
 * disk. Getters without a default fall back to null for strings and -1 for ints and longs.
 */
package io.belnetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import app.crypto.XorDecoder;

public class PrefsHelper {
    /**
     * Public and mutable, so reassigning it sends every later read and write to a different
     * preferences file.
     */
    public static String prefsName = XorDecoder.decode(new byte[]{}, "");

    public static void putString(Context c, String key, String value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply saves asynchronously and reports no success or failure to the caller.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static String getString(Context c, String key) {
        return getString(c, key, null);
    }

    public static String getString(Context c, String key, String defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);

    }

    public static void remove(Context c, String key) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // Removing a missing key does nothing, and later getters return their defaults.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static void putInt(Context c, String key, int value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static int getInt(Context c, String key, int defaultValue) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static int getInt(Context c, String key) {
        // A stored -1 cannot be told apart from a missing key with this overload.
        return getInt(c, key, -1);

    }

    public static void putLong(Context c, String key, long value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }


    public static long getLong(Context c, String key) {
        // As with getInt, -1 means either a stored -1 or a missing key.
        return getLong(c, key, -1L);
    }

    public static long getLong(Context c, String key, long defaultValue) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        SharedPreferences.Editor editor = c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * No overload without a default is provided, so callers must always choose the fallback value.
     */
    public static boolean getBoolean(Context c, String key, boolean defaultValue) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }


}
