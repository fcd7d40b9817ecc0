/*
 * A fixed-layout page that turns off swipe-back and returns true from onBackPressed, so the back
 * key does not leave it here.
 */
package io.belnetia.mvvm.view;

import cn.uc.android.lib.easyfragment.annotation.LayoutId;

import io.fusiond.R;
import io.belnetia.mvvm.view.base.SimpleBaseView;

@LayoutId(value=R.layout.fragment_finger)
public class FingerView extends SimpleBaseView {
    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
