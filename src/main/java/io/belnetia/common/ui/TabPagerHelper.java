/*
 * Creates a ViewPager of child fragments inside a host EasyFragment, links it to a TabLayout, and
 * passes onStart, onResume, onPause and onStop on to the page currently shown. Builder checks the
 * required values; the constructor then registers the helper as a lifecycle listener and builds
 * the pager at once, adding it to the container found in rootView or in the host fragment. Pages
 * come from FragmentProvider through a FragmentStatePagerAdapter whose count reads the helper's
 * pageCount, so setPageCount is how the number of pages changes. setCurrentPage waits for layout
 * before switching.
 */
package io.belnetia.common.ui;

import android.support.annotation.IdRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.LifecycleListener;
import cn.uc.android.lib.easyfragment.util.IdGenerator;
import cn.uc.android.library.easylog.Logger;
import app.crypto.XorDecoder;

import java.lang.ref.SoftReference;

@SuppressWarnings("all")
public class TabPagerHelper implements LifecycleListener {
  private EasyFragment fragment;
  private View rootView;
  @IdRes
  private int containerId = -1;
  private int pageCount;
  private int offscreenLimit;
  /**
   * Package-visible so SetPageOnLayoutListener can read its width and set the page.
   */
  TouchViewPager viewPager;
  private FragmentProvider fragmentProvider;
  private ViewPager.OnPageChangeListener pageChangeListener;
  private String[] titles;
  private TabLayout tabLayout;
  private TabPagerAdapter adapter;

  private void setupViewPager() {
    viewPager = new TouchViewPager(fragment.getHostContext());
    // FragmentStatePagerAdapter adds the page fragments into the pager by its id, so it needs one
    // before setAdapter.
    viewPager.setId(IdGenerator.generateId());

    final ViewGroup.LayoutParams paramsVP =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    viewPager.setLayoutParams(paramsVP);

    // Uses the child fragment manager, so the page fragments belong to the host fragment.
    adapter = new TabPagerAdapter(fragment.getChildFragmentManager(), titles);
    viewPager.setAdapter(adapter);

    // The tabs take their text from getPageTitle, so titles must be set and hold an entry for
    // every page, and tabLayout must be set on the Builder.
    tabLayout.setupWithViewPager(viewPager);

    if (pageChangeListener != null) {
      viewPager.addOnPageChangeListener(pageChangeListener);
    }

    final ViewGroup groupView;
    // A rootView, when given, is searched first; otherwise the host fragment's own view. A missing
    // container throws before the pager is added.
    if (rootView != null) {
      groupView = (ViewGroup) rootView.findViewById(containerId);
    } else {
      groupView = (ViewGroup) fragment.findViewById(containerId);
    }
    if (groupView == null) {
      throw new NullPointerException(XorDecoder.decode(new byte[] { }, ""));
    }

    groupView.addView(viewPager);

    // Applies the offscreen limit and refreshes the adapter for the initial page count.
    if (pageCount > 0) {
      setPageCount(pageCount);
    }
  }

  @Override
  public void onCreate() {

  }

  @Override
  public void onViewCreated() {

  }

  @Override
  public void onStart() {
    // Only the page now showing gets the call; other instantiated pages get nothing from this
    // helper.
    final EasyFragment currentFragment = getCurrentFragment();
    if (currentFragment != null) {
      currentFragment.dispatchStart();
    }
  }

  @Override
  public void onResume() {
    final EasyFragment currentFragment = getCurrentFragment();
    if (currentFragment != null) {
      currentFragment.dispatchResume();
    }
  }

  @Override
  public void onPause() {
    final EasyFragment currentFragment = getCurrentFragment();
    if (currentFragment != null) {
      currentFragment.dispatchPause();
    }
  }

  @Override
  public void onStop() {
    final EasyFragment currentFragment = getCurrentFragment();
    if (currentFragment != null) {
      currentFragment.dispatchStop();
    }
  }

  @Override
  public void onDestroyView() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onHidden() {

  }

  @Override
  public void onShown() {

  }

  /**
   * FragmentStatePagerAdapter returns the fragment it already holds for the position and calls
   * getItem only if it has none, so this normally finds the page on screen. Returns null when
   * there are no pages.
   */
  public EasyFragment getCurrentFragment() {
    if (adapter.getCount() == 0) {
      return null;
    }

    return (EasyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
  }

  public int getCurrentPosition() {
    return viewPager.getCurrentItem();
  }

  private TabPagerHelper(EasyFragment fragment,
                         View rootView,
                         @IdRes int containerId,
                         int pageCount,
                         int offscreenLimit,
                         FragmentProvider fragmentProvider,
                         ViewPager.OnPageChangeListener pageChangeListener,
                         String[] titles,
                         TabLayout tabLayout) {
    this.fragment = fragment;
    this.rootView = rootView;
    this.containerId = containerId;
    this.pageCount = pageCount;
    this.offscreenLimit = offscreenLimit;
    this.fragmentProvider = fragmentProvider;
    this.pageChangeListener = pageChangeListener;
    this.titles = titles;
    this.tabLayout = tabLayout;

    // The pager is built straight away, so the container view must already exist when build is
    // called.
    fragment.addLifecycleListener(this);
    setupViewPager();
  }

  /**
   * Before the first layout the width is 0, so the change is handed to a new
   * SetPageOnLayoutListener; once laid out, the pager switches at once.
   */
  public void setCurrentPage(int pageIndex, boolean smoothScroll) {
    if (viewPager.getWidth() > 0) {
      viewPager.setCurrentItem(pageIndex, smoothScroll);
    } else {
      viewPager.getViewTreeObserver()
          .addOnGlobalLayoutListener(new SetPageOnLayoutListener(this, pageIndex, smoothScroll));
    }
  }

  public void setPageCount(int pageCount) {
    viewPager.setOffscreenPageLimit(offscreenLimit);
    this.pageCount = pageCount;
    // getCount reads pageCount on each call, so storing it and notifying the adapter is what
    // changes the number of pages. ViewPager treats an offscreen limit below 1 as 1.
    adapter.notifyDataSetChanged();
  }

  public static class Builder {
    private EasyFragment fragment;
    private View rootView;
    @IdRes
    private int containerId = -1;
    private int pageCount;
    private int offscreenLimit;
    private FragmentProvider provider;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private String[] titles;
    private TabLayout tabLayout;

    public Builder setFragment(EasyFragment fragment) {
      this.fragment = fragment;
      return this;
    }

    public Builder setPageCount(int pageCount) {
      this.pageCount = pageCount;
      return this;
    }

    public Builder setContainerId(@IdRes int containerId) {
      this.containerId = containerId;
      return this;
    }

    public Builder setRootView(View rootView) {
      this.rootView = rootView;
      return this;
    }

    public Builder setTitles(String[] titles) {
      this.titles = titles;
      return this;
    }

    public Builder setOffscreenLimit(int offscreenLimit) {
      this.offscreenLimit = offscreenLimit;
      return this;
    }

    public Builder setTabLayout(TabLayout tabLayout) {
      this.tabLayout = tabLayout;
      return this;
    }

    public Builder setProvider(FragmentProvider provider) {
      this.provider = provider;
      return this;
    }

    public TabPagerHelper build() {
      // fragment and containerId are required, and a provider is required only when pages are
      // requested up front; rootView, titles, tabLayout and offscreenLimit go unchecked.
      if (fragment == null) {
        throw new IllegalStateException(XorDecoder.decode(new byte[] { }, ""));
      }

      if (containerId == -1) {
        throw new IllegalStateException(XorDecoder.decode(new byte[] { }, ""));
      }

      if (pageCount > 0) {
        if (provider == null) {
          throw new IllegalStateException(XorDecoder.decode(new byte[] { }, ""));
        }
      }
      return new TabPagerHelper(fragment,
          rootView,
          containerId,
          pageCount,
          offscreenLimit,
          provider,
          pageChangeListener,
          titles,
          tabLayout);
    }
  }

  /**
   * An inner class, so getCount and getItem read the helper's current pageCount and
   * fragmentProvider.
   */
  private class TabPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    /**
     * Soft references by position, written in instantiateItem, so cached fragments can be
     * collected under memory pressure.
     */
    private SparseArray<SoftReference<EasyFragment>> fragmentCache;

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
      super(fm);
      this.titles = titles;
      fragmentCache = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
      return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
      return fragmentProvider.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Each request flags the page as in a ViewPager and caches it again, including the lookups
      // made by getCurrentFragment.
      EasyFragment fragment = (EasyFragment) super.instantiateItem(container, position);
      fragment.setInViewPager(true);
      fragmentCache.put(position, new SoftReference<>(fragment));
      Logger.debug(XorDecoder.decode(new byte[] { }, ""), position);
      return fragment;
    }
  }

  /**
   * Supplies the fragment for a page index; getItem calls it only when the adapter has no fragment
   * for that position.
   */
  public interface FragmentProvider {
    EasyFragment get(int index);
  }
}
