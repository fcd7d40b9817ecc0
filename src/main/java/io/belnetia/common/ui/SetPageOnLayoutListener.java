/*
 * Defers a page change until layout has given the owner's viewPager a positive width. Each global
 * layout pass checks that width; the first pass where it is above zero removes this listener and
 * then sets the stored page.
 */
package io.belnetia.common.ui;

import android.os.Build;
import android.view.ViewTreeObserver;

@SuppressWarnings("all")
class SetPageOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final int page;
  final boolean smoothScroll;
  final TabPagerHelper owner;

  SetPageOnLayoutListener(TabPagerHelper owner, int page, boolean smoothScroll) {
    this.owner = owner;
    this.page = page;
    this.smoothScroll = smoothScroll;
  }

  @Override
  public void onGlobalLayout() {
    // Before the first real layout the width is 0, so the listener stays registered and waits for
    // a later pass.
    if (owner.viewPager.getWidth() <= 0) {
      return;
    }

    // removeGlobalOnLayoutListener is the older name of the same call, used below API 16.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      owner.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    } else {
      owner.viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    owner.viewPager.setCurrentItem(page, smoothScroll);
  }
}
