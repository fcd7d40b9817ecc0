package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;
import io.belnetia.pojo.item.NamedItem;
import io.belnetia.pojo.item.PlaceholderItem;

public class AddSiteItemBinder implements cn.uc.android.lib.valuebinding.a.y.c_2<NamedItem> {
    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.e_2<NamedItem> b() {
        return null;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.i a() {
        return null;
    }

    @Override
    public int c() {
        return R.layout.layout_add_site_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.a.y.h<NamedItem> d() {
        // Accepts PlaceholderItem instances only; the row uses a fixed add-site layout and binds
        // no item data.
        return item -> item instanceof PlaceholderItem;
    }
}
