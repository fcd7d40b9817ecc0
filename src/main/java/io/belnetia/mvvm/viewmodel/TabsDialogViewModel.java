/*
 * Connects the tab dialog to the shared PageStack singleton. Selection, removal and new-tab
 * requests go straight to the stack, and the page list is republished under TABS_KEY. refreshTabs
 * sends the full list, while updateCurrentTab sends a DataUpdate with code 4 for just the current
 * page.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Activity;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import io.belnetia.pojo.BrowserPage;
import io.belnetia.pojo.PageStack;

public class TabsDialogViewModel extends BaseViewModel {
    public static final String TABS_KEY = XorDecoder.decode(new byte[]{},
            "");

    public static final String NEW_TAB_URL = XorDecoder.decode(new byte[]{}, "");

    private PageStack tabsRepository = PageStack.getInstance();

    public void setCurrentTab(BrowserPage page) {
        tabsRepository.setCurrent(page);
    }

    /**
     * Republishes after removal so observers of TABS_KEY see the list without the closed page.
     */
    public void removeTab(BrowserPage page) {
        tabsRepository.removePage(page);
        refreshTabs();
    }

    public BrowserPage getCurrentTab() {
        return tabsRepository.getCurrent();
    }

    public void refreshTabs() {
        setValue(TABS_KEY, tabsRepository.getPages());
    }

    public void updateCurrentTab() {
        BrowserPage current = getCurrentTab();
        // With no current page, nothing is published.
        if (current != null) {
            setValue(TABS_KEY, DataUpdate.of(4, current));
        }
    }

    public void openNewTab(Activity activity) {
        tabsRepository.openPage(activity, NEW_TAB_URL);
    }
}
