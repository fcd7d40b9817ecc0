/*
 * Saves and reads booleans in the app-private SharedPreferences file easydownload_android; apply
 * writes to disk in the background, and a key never written reads as false.
 */
package cn.uc.android.library.easydownload.storage;

import android.content.Context;

public class AppPreferences {

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("easydownload_android", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("easydownload_android", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

}
