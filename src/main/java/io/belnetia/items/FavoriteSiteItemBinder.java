/*
 * Binds ColorItem entries to the favorite-site row: a title, a colored text icon built from the
 * name, and a close button whose visibility follows the item's edit flag. Taps on the close button
 * go to the OnFavoriteClickListener given at construction, together with the item and its bound
 * position.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import io.fusiond.R;
import io.belnetia.common.ui.CustomTextView;
import io.belnetia.pojo.item.ColorItem;
import io.belnetia.pojo.item.NamedItem;

public class FavoriteSiteItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {

    private OnFavoriteClickListener listener;

    public FavoriteSiteItemBinder(OnFavoriteClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, position) -> {
            // Cast assumes the item is a ColorItem, the same type getTypeTeller() accepts.
            ColorItem colorItem = ((ColorItem) item);
            xHolder.setViewData(R.id.tv_title, colorItem.getName());
            CustomTextView icon = ((CustomTextView) xHolder.findView(R.id.iv_site_icon));
            // The icon shows at most two characters: a name such as "Weather" becomes "We", while
            // names of length two or less appear whole.
            icon.setText(item.getName().length() > 2 ? item.getName().substring(0, 2) : item.getName());
            icon.setSolidColor(colorItem.getColor());
            ImageView iv_close = ((ImageView) xHolder.findView(R.id.iv_close));

            if (colorItem.isEdit()) {
                iv_close.setVisibility(View.VISIBLE);
            } else {
                iv_close.setVisibility(View.GONE);
            }
            // The click listener is set on every bind so a reused row reports the item and
            // position it currently shows; with no listener a tap does nothing.
            iv_close.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCloseClick(colorItem, position);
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
        return R.layout.layout_favorite_site_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        return item -> item instanceof ColorItem;
    }

    public interface OnFavoriteClickListener {
        void onCloseClick(ColorItem item, int position);
    }
}
