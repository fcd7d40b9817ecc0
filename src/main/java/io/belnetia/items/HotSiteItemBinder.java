package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;

import io.fusiond.R;
import io.belnetia.pojo.item.LinkItem;
import io.belnetia.pojo.item.NamedItem;

public class HotSiteItemBinder implements cn.uc.android.lib.valuebinding.a.y.c_2<NamedItem> {

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.e_2<NamedItem> b() {
        return (recyclerView, xHolder, item, position) -> {
            // Cast assumes a LinkItem, the only type d() accepts; its icon is a drawable resource
            // id, not a URL as for recommended apps.
            LinkItem linkItem = (LinkItem) item;
            xHolder.a(R.id.tv_title, linkItem.getName());
            ((RoundedImageView) xHolder.a(R.id.iv_site_icon)).setImageResource(linkItem.getIconId());
        };
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.a.y.i a() {
        return null;
    }

    @Override
    public int c() {
        return R.layout.layout_hot_site_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.a.y.h<NamedItem> d() {
        return item -> item instanceof LinkItem;
    }
}
