/*
 * Binds ColorItem entries to the local-website row: a colored text icon, the site name and URL,
 * and a button whose label shows whether the site is already added. Pressing the button sends the
 * item and its index to the OnSiteClickListener given at construction. It works on ColorItem
 * directly and supplies no type test.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;

import io.fusiond.R;
import io.belnetia.common.ui.CustomTextView;
import io.belnetia.pojo.item.ColorItem;

public class LocalWebsiteItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<ColorItem> {

    private OnSiteClickListener listener;

    public LocalWebsiteItemBinder(OnSiteClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<ColorItem> getDataBinder() {
        return (recyclerView, xHolder, item, i) -> {
            int iconColor = item.getColor();
            //修改icon
            CustomTextView icon = ((CustomTextView) xHolder.findView(R.id.iv_local_site_icon));
            // Null, empty and short names skip substring and are shown as they are, so "Weather"
            // becomes "We" while "Ab" stays "Ab".
            if (!TextUtils.isEmpty(item.getName()) && item.getName().length() > 2) {
                icon.setText(item.getName().substring(0, 2));
            } else {
                icon.setText(item.getName());
            }
            icon.setSolidColor(iconColor);
            xHolder.setViewData(R.id.tv_site_name, item.getName());
            xHolder.setViewData(R.id.tv_site_desc, item.getUrl());
            Button btn = (Button) xHolder.findView(R.id.btn_add);
            // The label is set in both states because a reused row may still carry the other text
            // from its previous item.
            if (item.isAdded()) {
                btn.setText(R.string.open);
            } else {
                btn.setText(R.string.add);
            }
            // The button forwards the item in both states; telling "open" from "add" is left to
            // the listener.
            btn.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item, i);
                }
            });
        };
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_local_website_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<?> getTypeTeller() {
        return null;
    }

    public interface OnSiteClickListener {
        void onItemClick(ColorItem item, int i);
    }
}
