/*
 * Singleton that reads the stored verified country code from shared preferences and keeps a
 * PhoneNumberUtil instance.
 */
package com.example.xcaller.storage;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * 国家编码存储提供者
 */

public class CountryCodeStore {

    private static final String KEY_VERIFIED_COUNTRY_CODE = "key_verified_country_code";
    private PhoneNumberUtil client;

    /**
     * The holder class is initialized on the first getInstance call, so the JVM creates the single
     * instance lazily and only once.
     */
    private static class SingletonHolder {
        private static final CountryCodeStore INSTANCE = new CountryCodeStore();
    }

    public static CountryCodeStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CountryCodeStore() {
        client = PhoneNumberUtil.getInstance();
    }

    public String getVerifiedCountryCode(Context context) {
        // Returns "IN" when nothing is stored under the key.
        return SharedPrefsUtils.getString(context, KEY_VERIFIED_COUNTRY_CODE, "IN");
    }


}
