package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Activity;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import io.belnetia.pojo.BrowserView2;
import io.belnetia.pojo.PageStack;

public class TabsDialogViewModel extends BaseViewModel {
    public static final String TABS_KEY = XorDecoder.decode(new byte[]{},
            "");

    public static final String DIALOG_KEY = XorDecoder.decode(new byte[]{}, "");

    private PageStack tabsRepository = PageStack.getInstance();

    public void setCurrentTab(BrowserView2 browserView) {
        tabsRepository.setCurrent(browserView);
    }

    public void removeTab(BrowserView2 browserView) {
        tabsRepository.removePage(browserView);
        refreshTabs();
    }

    public BrowserView2 getCurrentTab() {
        return tabsRepository.getCurrent();
    }

    public void refreshTabs() {
        setValue(TABS_KEY, tabsRepository.getPages());
    }

    public void updateCurrentTab() {
        BrowserView2 current = getCurrentTab();
        if (current != null) {
            setValue(TABS_KEY, DataUpdate.of(4, current));
        }
    }

    public void showDialog(Activity activity) {
        tabsRepository.openPage(activity, DIALOG_KEY);
    }
}
