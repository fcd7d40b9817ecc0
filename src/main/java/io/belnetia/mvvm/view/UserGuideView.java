/*
 * Shows a welcome guide as a swipeable banner whose pages come from MenuProvider's welcome items.
 * Leaving by back, enter or skip stores true under a decoded preference key before closing.
 */
package io.belnetia.mvvm.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.crypto.XorDecoder;
import cn.bingoogolapple.bgabanner.BGABanner;
import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;

import io.fusiond.R;
import io.belnetia.menu.MenuProvider;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.pojo.item.ImageTitleItem;
import io.belnetia.pojo.item.NamedItem;
import io.belnetia.util.PrefsHelper;

import java.util.List;

/**
 * User Guide view
 */
@LayoutId(R.layout.fragment_user_guide)
public class UserGuideView extends SimpleBaseView {

    @ViewId(R.id.banner_guide_content)
    private BGABanner banner;

    @Override
    public boolean onBackPressed() {
        // Writes the flag first and then lets the base class handle back, so this path records the
        // same flag as the enter and skip delegate.
        PrefsHelper.putBoolean(getContext(), XorDecoder.decode(new byte[]{}, ""), true);
        return super.onBackPressed();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        List<NamedItem> items = MenuProvider.getWelcomeItems(getContext());
        this.banner.setData(R.layout.layout_user_guide_page, items, null);
        this.banner.setAdapter((banner, itemView, model, position) -> {
            // Every welcome item is cast to ImageTitleItem; any other NamedItem in the list would
            // throw ClassCastException here.
            ImageTitleItem imageTitleItem = (ImageTitleItem) model;
            // A page with an empty name shows only its image: count and title are hidden, and the
            // image's width, height and top, left and right margins are set to 0. A named page
            // shows a 1-based count, so position 0 reads "1". Both kinds then get their image
            // resource.
            if (TextUtils.isEmpty(imageTitleItem.getName())) {
                ((TextView) itemView.findViewById(R.id.tv_count)).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.tv_title)).setVisibility(View.GONE);
                ImageView imageView = itemView.findViewById(R.id.iv_content);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.leftMargin = 0;
                imageView.setLayoutParams(layoutParams);
            } else {
                ((TextView) itemView.findViewById(R.id.tv_count)).setText("" + (position + 1));
                ((TextView) itemView.findViewById(R.id.tv_title)).setText(imageTitleItem.getName());
            }

            ((ImageView) itemView.findViewById(R.id.iv_content)).setImageResource(imageTitleItem.getImageId());
        });
        // Both the enter view and the skip view run this delegate. It writes the same flag as
        // onBackPressed, then dismisses without animation.
        this.banner.setEnterSkipViewIdAndDelegate(R.id.tv_enter, R.id.tv_skip, () -> {
            PrefsHelper.putBoolean(getContext(), XorDecoder.decode(new byte[]{}, ""), true);
            dismiss(false);
        });
    }

    @Override
    public boolean usesAnimation() {
        return false;
    }
}
