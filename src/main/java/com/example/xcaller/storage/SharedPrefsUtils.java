/*
 * Wraps one private SharedPreferences file for string and long values. On top of it, it keeps a
 * JSON-encoded queue of phone numbers under a single key. appendPhoneNumbers adds to the tail of
 * that queue, and getPhoneNumbers removes and returns batches of at most 25 from the head, writing
 * the remainder back each time.
 */
package com.example.xcaller.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.example.xcaller.CallerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * sp工具类
 */
public class SharedPrefsUtils {

    /**
     * Every method reads this at call time, so reassigning it sends later reads and writes to a
     * different preferences file.
     */
    public static String prefName = "xcaller";

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp =
                context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so no
        // result is returned.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sp =
                context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp =
                context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }



    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp =
                context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static List<String> getPhoneNumbers() {
        List<String> numbers = new ArrayList<>();
        String jsonNumbers = SharedPrefsUtils.getString(CallerManager.getContext(), "key_phone_number_list", "");
        if (TextUtils.isEmpty(jsonNumbers)) {
            return numbers;
        }
        List<String> temp = JsonListUtils.parse(jsonNumbers, String[].class);
        Log.e("->>", "sp number:" + temp.size());
        // At 25 or more entries, with 60 stored the first 25 are returned and the other 35 are
        // written back; with exactly 25, all are returned and [] is stored.
        if (temp.size() >= 25) {
            List<String> oldList = temp.subList(0, 25);
            List<String> newlist = temp.subList(25, temp.size());
            savePhoneNumberList(newlist);
            return oldList;
        } else {
            numbers.addAll(temp);
            savePhoneNumberList(new ArrayList<String>());
            return numbers;
        }
    }

    private static void savePhoneNumberList(List<String> list) {
        String json = new Gson().toJson(list);
        SharedPrefsUtils.putString(CallerManager.getContext(), "key_phone_number_list", json);
    }

    public static void appendPhoneNumbers(List<String> phoneNumberList) {
        // Starts empty so that the first append works when the key holds no value or an empty
        // string.
        List<String> localList = new ArrayList<>();
        String jsonGroupNumbers = SharedPrefsUtils.getString(CallerManager.getContext(), "key_phone_number_list", "");
        if (!TextUtils.isEmpty(jsonGroupNumbers)) {
            localList = JsonListUtils.parse(jsonGroupNumbers, String[].class);
        }
        localList.addAll(phoneNumberList);
        savePhoneNumberList(localList);
    }

}
