/*
 * Shows an about screen as a fragment: on init it sets a decoded toolbar title, adds a back arrow
 * that closes the view, and writes a decoded text into the version label.
 */
package io.belnetia.mvvm.view;

import android.widget.TextView;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;

import io.fusiond.R;
import io.belnetia.mvvm.view.base.BaseView;

@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_about)
public class AboutView extends BaseView {
    @ViewId(R.id.tv_version)
    private TextView versionView;

    @Override
    public void onInit() {
        super.onInit();
        setTitle(XorDecoder.decode(new byte[]{}, ""));
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, v -> close(true));
        versionView.setText(XorDecoder.decode(new byte[]{}, ""));
    }
}
