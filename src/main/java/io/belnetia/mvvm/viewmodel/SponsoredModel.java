/*
 * Reads a remote config string under SPONSORED_URL_KEY and parses that string itself as a JSON
 * array of CardInfo, publishing the list under SPONSORED_LIST_KEY. SPONSORED_LOADED_KEY becomes
 * true only after a successful parse. An empty value or any parse exception sets it to false and
 * leaves the list unchanged.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.text.TextUtils;

import com.google.gson.Gson;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import java.util.ArrayList;

public class SponsoredModel extends BaseViewModel {

    public static final String SPONSORED_URL_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String SPONSORED_LIST_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String SPONSORED_LOADED_KEY = XorDecoder.decode(new byte[]{}, "");

    public void loadSponsored() {
        String jsonUrl = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
                .getString(SPONSORED_URL_KEY);

        if (TextUtils.isEmpty(jsonUrl)) {
            assignValue(SPONSORED_LOADED_KEY, false);
            return;
        }

        try {
            ArrayList cardArray = (ArrayList) new Gson().fromJson(jsonUrl, new SponsoredTypeToken(this).getType());

            setValue(SPONSORED_LIST_KEY, cardArray);
            assignValue(SPONSORED_LOADED_KEY, true);
        } catch (Exception e) {
            assignValue(SPONSORED_LOADED_KEY, false);
        }
    }
}
