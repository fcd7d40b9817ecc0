package io.belnetia.mvvm.viewmodel;

import b.c.b.c.a_2;

import io.belnetia.pojo.CardInfo;

import java.util.ArrayList;

class SponsoredTypeToken extends a_2<ArrayList<CardInfo>> {

    final SponsoredModel sponsoredModel;

    SponsoredTypeToken(SponsoredModel sponsoredModel) {
        this.sponsoredModel = sponsoredModel;
    }
}
