package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.NamedItem;

public class RecommendItemBinder implements cn.uc.android.lib.valuebinding.a.y.c_2<NamedItem> {
    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.e_2<NamedItem> b() {
        return (recyclerView, xHolder, item, position) -> {
            //cast to AppItem
            AppItem appItem = (AppItem) item;
            // Title and icon URL only; the description is left unbound here.
            xHolder.a(R.id.tv_title, item.getName());
            xHolder.a(R.id.iv_site_icon, appItem.getIconUrl());
        };
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.a.y.h<NamedItem> d() {
        // Complement of RecommendItem1Binder: any AppItem whose style is not 1, including 0 or
        // unknown values.
        return item -> (item instanceof AppItem) && ((AppItem) item).getStyle() != 1;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.i a() {
        return null;
    }

    @Override
    public int c() {
        return R.layout.layout_recommend_item;
    }
}
