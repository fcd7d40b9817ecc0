/*
 * A settings page with one checkbox that mirrors the enabled state of OfflineWebCache. Toggling it
 * writes the new state through and logs an analytics event with the value.
 */
package io.belnetia.mvvm.view;

import android.widget.CheckBox;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.util.OfflineWebCache;
import io.belnetia.mvvm.view.base.BaseView;

@FragmentId(parent=R.id.easyfragment_layout_content_container, value=R.layout.fragment_setting)
public class SettingView extends BaseView {

    @ViewId(value=R.id.cb_ad_block)
    private CheckBox adBlockCheckBox;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The back arrow closes the page with the animated finish.
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp,v->finish(true));

        setTitle(XorDecoder.decode(new byte[]{}, ""));

        // The initial state is set before the listener is attached, so loading the saved value
        // does not trigger a write or an event.
        adBlockCheckBox.setChecked(OfflineWebCache.getInstance().isEnabled());
        adBlockCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            OfflineWebCache.getInstance().setEnabled(getContext(), isChecked);
            // The new state is sent as the text "true" or "false".
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""),String.valueOf(isChecked));
        });
    }
}
