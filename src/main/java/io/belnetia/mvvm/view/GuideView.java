/*
 * Shows a swipeable guide of four local images. Leaving through the enter or skip view, or with
 * back, writes the same boolean preference as false. Only the enter and skip path calls
 * finishGuide itself.
 */
package io.belnetia.mvvm.view;

import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;
import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.util.PrefsHelper;
import io.belnetia.mvvm.view.base.BaseView;

@FragmentId(parent=R.id.easyfragment_layout_content_container, value=R.layout.fragment_guide)
public class GuideView extends BaseView {

    @ViewId(value=R.id.banner_guide_content)
    private BGABanner banner;

    private void finishGuide() {
        finish(false);
    }

    @Override
    public boolean onBackPressed() {
        // The preference is written before the superclass handles back, so it is stored whichever
        // way back then goes.
        PrefsHelper.putBoolean(getContext(), XorDecoder.decode(new byte[]{}, ""), false);

        return super.onBackPressed();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        getView().setFitsSystemWindows(false);

        // These four sizes configure how the banner loads the local drawables passed with it.
        BGALocalImageSize config = new BGALocalImageSize(720, 1280, 320, 640);
        // The images are shown in the order listed, so ic_guide_3 comes first.
        banner.setData(config, ImageView.ScaleType.CENTER_CROP,
                R.drawable.ic_guide_3,
                R.drawable.ic_guide_1,
                R.drawable.ic_guide_2,
                R.drawable.ic_guide_4);
        // The enter and skip views share one delegate, so both end the guide the same way.
        banner.setEnterSkipViewIdAndDelegate(R.id.tv_enter, R.id.tv_skip, () -> {
            PrefsHelper.putBoolean(getContext(), XorDecoder.decode(new byte[]{}, ""), false);

            finishGuide();
        });

    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
