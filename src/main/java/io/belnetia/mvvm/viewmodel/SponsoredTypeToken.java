/*
 * Subclasses Gson's TypeToken so getType yields the full generic type ArrayList<CardInfo>, which a
 * plain class literal cannot carry.
 */
package io.belnetia.mvvm.viewmodel;

import com.google.gson.reflect.TypeToken;

import io.belnetia.pojo.CardInfo;

import java.util.ArrayList;

class SponsoredTypeToken extends TypeToken<ArrayList<CardInfo>> {

    final SponsoredModel sponsoredModel;

    SponsoredTypeToken(SponsoredModel sponsoredModel) {
        this.sponsoredModel = sponsoredModel;
    }
}
