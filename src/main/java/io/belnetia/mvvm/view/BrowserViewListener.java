/*
 * Relays page stack events to the browser view. A change in page count updates the tab switcher
 * button's count. A full stack shows a long Snackbar on the browser view's root.
 */
package io.belnetia.mvvm.view;

import android.support.design.widget.Snackbar;

import app.crypto.XorDecoder;

import io.belnetia.pojo.PageStack;

class BrowserViewListener implements PageStack.StackFullListener {

    final BrowserView browserView;

    BrowserViewListener(BrowserView bv) {
        browserView = bv;
    }

    @Override
    public void onPageCountChanged(int tabCount) {
        browserView.tabSwitcherButton.setCount(tabCount);
    }

    @Override
    public void onStackFull() {
        Snackbar.make(browserView.getView(), XorDecoder.decode(new byte[]{}, ""), Snackbar.LENGTH_LONG).show();
    }
}
