/*
 * Hosts a page whose content container is injected from the base layout, and switches among
 * content, loading and error states. The loading, error and toolbar parts are inflated from view
 * stubs only on first use, and all switches share two 500 ms fade animations. onCreate obtains the
 * view model named by the subclass's first type argument, either through ViewModelProviders with
 * BaseViewModelFactory or by direct reflective construction, then registers a retry listener that
 * forwards to it. The public state switches check for the main looper and otherwise post to the UI
 * thread. Binding methods delegate to the view model, whose bindings are cleared in onDestroyView.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.annotation.PageLayout;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BindableView;
import cn.uc.android.lib.valuebinding.reflect.GenericTypes;
import cn.uc.android.lib.valuebinding.value.BindingValue;
import cn.uc.android.lib.valuebinding.value.ViewBindingValues;

import io.fusiond.R;
import io.belnetia.util.UiUtils;

/**
 * Base view class.
 *
 * @param <T> {@link BaseViewModel} class.
 *
 * @see EasyFragment
 */
@PageLayout(R.layout.easyfragment_page_base)
public abstract class BaseView<T extends BaseViewModel> extends EasyFragment implements BindableView {
  // Content layout.
  @InjectView(R.id.easyfragment_layout_content_container)
  private View contentLayout;

  // Loading layout.
  protected View loadingLayout;

  // Error layout.
  protected View errorLayout;

  // Fade in animation.
  private Animation fadeInAnimation;

  // Fade out animation.
  private Animation fadeOutAnimation;

  // Toolbar.
  private Toolbar toolbar;

  // View attach {@link BaseViewModel}.
  T viewModel;

  /**
   * Switch to the content layout, hiding the loading and error layouts.
   */
  private void showContent() {
    // Hide loading layout.
    if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
      // Only a layout that is not already GONE is hidden and faded out, so repeated calls do not
      // replay the fade-out.
      loadingLayout.setVisibility(View.GONE);
      loadingLayout.startAnimation(getFadeOutAnimation());
    }

    // Hide error layout.
    if (errorLayout != null && errorLayout.getVisibility() != View.GONE) {
      errorLayout.setVisibility(View.GONE);
      errorLayout.startAnimation(getFadeOutAnimation());
    }

    // Show content layout.
    contentLayout.setVisibility(View.VISIBLE);
    // The content fades in on every call, even when it was already visible; showContentSafe avoids
    // that by returning early when isContentVisible is true.
    contentLayout.startAnimation(getFadeInAnimation());
  }

  /**
   * Show loading layout.
   *
   * @param loadingText Text to show.
   */
  private void showLoadingView(CharSequence loadingText) {
    // Inflate loading layout.
    if (loadingLayout == null) {
      // The stub is inflated at most once, because an inflated ViewStub replaces itself in the
      // hierarchy; later calls reuse loadingLayout.
      loadingLayout = ((ViewStub) findView(R.id.easyfragment_stub_loading_layout)).inflate();
    }

    // Hide content layout.
    if (contentLayout != null && contentLayout.getVisibility() != View.GONE) {
      // Unlike in showContent, the content is hidden here without a fade-out, and the loading
      // layout below appears without a fade-in.
      contentLayout.setVisibility(View.GONE);
    }

    // Hide error layout.
    if (errorLayout != null && errorLayout.getVisibility() != View.GONE) {
      errorLayout.setVisibility(View.GONE);
      errorLayout.startAnimation(getFadeOutAnimation());
    }

    // Show loading text.
    TextView loadingTextView = loadingLayout.findViewById(R.id.easyfragment_tv_loading_text);
    loadingTextView.setVisibility(View.VISIBLE);

    // A null text leaves whatever the text view already shows, so text from an earlier
    // showLoadingWithText call stays visible after a later showLoading.
    if (loadingText != null) {
      loadingTextView.setText(loadingText);
    }

    loadingLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Inflate tool bar.
   */
  private void inflateToolbar() {
    // The null check keeps the header stub from being inflated twice; every toolbar method calls
    // this first, so the toolbar is created on first use.
    if (toolbar == null) {
      ViewStub toolbarStub = (ViewStub) findView(R.id.easyfragment_stub_layout_header_bar);
      View               header     = toolbarStub.inflate();
      toolbar = header.findViewById(R.id.tb_toolbar);
    }
  }

  /**
   * Set navigation as back.
   *
   * @param imageResource   Navigation icon's {@link DrawableRes}.
   * @param clickListener Navigation icon's click listener.
   */
  protected void setNavigation(@DrawableRes int imageResource, View.OnClickListener clickListener) {
    inflateToolbar();
    toolbar.setNavigationIcon(imageResource);
    toolbar.setNavigationOnClickListener(clickListener);
  }

  @Override
  public void onPageShow() {
    super.onPageShow();
    // Hides the soft keyboard each time the page is shown.
    UiUtils.hideKeyboard(getActivity());
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Reads the model class from the concrete subclass's first generic argument, so a subclass
    // declared as BaseView<LoginViewModel> yields LoginViewModel; a null result leaves viewModel
    // unset.
    Class<T> viewModelClass = (Class<T>) GenericTypes.getFirstTypeArgument(getClass());
    // Only subclasses that override usesViewModel to return true get an instance built by
    // BaseViewModelFactory and held by this fragment's ViewModelProviders store.
    if (viewModelClass != null && usesViewModel()) {
      viewModel = ViewModelProviders.of(this, new BaseViewModelFactory(this))
                                      .get(viewModelClass);
      setRetryListener(new BaseViewRetryListener(this));
    }

    // Fallback: the model is constructed directly, so it is not held by the provider store.
    // BaseAndroidViewModel subclasses need a public constructor taking Application; other classes
    // need a public no-argument constructor.
    if (viewModel == null && viewModelClass != null) {
      try {
        if (BaseAndroidViewModel.class.isAssignableFrom(viewModelClass)) {
          viewModel = viewModelClass
                  .getConstructor(Application.class)
                  .newInstance(getActivity().getApplication());
        } else {
          viewModel = viewModelClass.newInstance();
        }

        setRetryListener(new BaseViewRetryListener(this));
      } catch (Exception ex) {
        // A reflection failure is only printed, leaving viewModel null and no retry listener
        // registered here.
        ex.printStackTrace();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (viewModel != null) {
      // Bindings are cleared along with the view hierarchy; a provider-held view model itself can
      // outlive it.
      viewModel.clearBindings();
    }
  }

  public Animation getFadeInAnimation() {
    if (fadeInAnimation == null) {
      // Created once and reused by every state switch: alpha goes from transparent to opaque over
      // 500 ms.
      fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
      fadeInAnimation.setDuration(500L);
    }
    return fadeInAnimation;
  }

  public Animation getFadeOutAnimation() {
    if (fadeOutAnimation == null) {
      // The matching fade from opaque to transparent, also 500 ms and also reused.
      fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
      fadeOutAnimation.setDuration(500L);
    }
    return fadeOutAnimation;
  }

  protected Toolbar getToolbar() {
    inflateToolbar();
    return toolbar;
  }

  /**
   * showContentSafe reads this to skip redundant switches.
   */
  protected boolean isContentVisible() {
    return contentLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * The error layout's retry button calls this.
   */
  protected void onRetry() { super.onRetry(); }

  /**
   * Show content view if content view is not visible.
   */
  protected void showContentSafe() {
    if (isContentVisible()) {
      return;
    }

    // On a thread without a looper, Looper.myLooper() is null, so that case and any non-main
    // looper post through runOnUiThread. getActivity() is dereferenced, so the fragment must be
    // attached.
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      showContent();
    } else {
      Runnable showContent = this::showContent;
      runOnUiThread(showContent);
    }
  }

  /**
   * Show loading view.
   */
  protected void showLoading() {
    // Passing null keeps the loading text view's current text.
    showLoadingWithText((CharSequence) null);
  }

  /**
   * Determines whether this view is using view model.
   *
   * @return True if the view is using view model, otherwise false.
   */
  protected boolean usesViewModel() { return false; }

  /**
   * Null until onCreate runs, and stays null if construction failed.
   */
  public T getViewModel() {
    return viewModel;
  }

  protected void setToolbarTitle(String title) {
    inflateToolbar();
    toolbar.setTitle(title);
  }

  protected void setTitle(String title) {
    setToolbarTitle(title);
  }

  protected void setToolbarNavigation(@DrawableRes int imageResource, View.OnClickListener clickListener) {
    setNavigation(imageResource, clickListener);
  }

  /**
   * Set menu to tool bar.
   *
   * @param menuRes            {@link MenuRes}
   * @param menuItemClickListener {@link Toolbar.OnMenuItemClickListener}
   */
  protected void setMenu(@MenuRes int menuRes,
                         Toolbar.OnMenuItemClickListener menuItemClickListener) {
    // inflateMenu adds items to any already on the toolbar's menu; the click listener replaces an
    // earlier one.
    inflateToolbar();
    toolbar.inflateMenu(menuRes);
    toolbar.setOnMenuItemClickListener(menuItemClickListener);
  }

  /**
   * Show loading view.
   *
   * @param loadingText Loading message.
   */
  protected void showLoadingWithText(CharSequence loadingText) {
    // Same thread check as showContentSafe; the lambda captures loadingText for the posted call.
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      this.showLoadingView(loadingText);
    } else {
      Runnable showLoading = () -> this.showLoadingView(loadingText);
      runOnUiThread(showLoading);
    }
  }

  /**
   * Show error view.
   *
   * @param errorText Text to show for the error.
   */
  protected void showErrorMessage(String errorText) {
    // No image and no retry button; the null retry text goes unused because allowRetry is false.
    showError(errorText, null, false, null);
  }

  private void showErrorView(CharSequence errorText,
                             boolean allowRetry, CharSequence retryText,
                             Drawable imageDrawable) {

    // Prepare error layout.
    if (errorLayout == null) {
      // Inflated at most once, as with the loading stub.
      errorLayout = ((ViewStub) findView(R.id.easyfragment_stub_error_layout)).inflate();
    }

    // Button visibility is set on every call, so a later call without retry hides a button shown
    // earlier.
    if (allowRetry) {
      Button tryAgainButton = errorLayout.findViewById(R.id.easyfragment_btn_retry);
      tryAgainButton.setVisibility(View.VISIBLE);
      if (retryText != null) {
        tryAgainButton.setText(retryText);
      }

      // A click goes through this fragment's onRetry rather than straight to the view model.
      tryAgainButton.setOnClickListener(v -> this.onRetry());
    } else {
      errorLayout.findViewById(R.id.easyfragment_btn_retry).setVisibility(View.GONE);
    }

    // Set error image.
    if (imageDrawable != null) {
      ((ImageView) errorLayout.findViewById(R.id.easyfragment_iv_error)).setImageDrawable(imageDrawable);
    }

    // Hide loading view.
    if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
      loadingLayout.setVisibility(View.GONE);
      loadingLayout.startAnimation(getFadeOutAnimation());
    }

    // Show error text.
    if (errorText != null) {
      // A null errorText keeps the previous message, just as a null drawable above keeps the
      // previous image.
      TextView errorTextView = errorLayout.findViewById(R.id.easyfragment_tv_error_text);
      errorTextView.setText(errorText);
    }

    // Hide content layout.
    if (contentLayout.getVisibility() != View.GONE) {
      // Here the content fades out, unlike in showLoadingView, where it disappears without
      // animation.
      contentLayout.setVisibility(View.GONE);
      contentLayout.startAnimation(getFadeOutAnimation());
    }

    errorLayout.setVisibility(View.VISIBLE);
    errorLayout.startAnimation(getFadeInAnimation());
  }

  /**
   * Show error view.
   *
   * @param errorText  Error message.
   * @param imageDrawable Error image.
   * @param allowRetry Whether to allow try again.
   * @param retryText  Try again text.
   */
  protected void showError(CharSequence errorText,
                           Drawable imageDrawable,
                           boolean allowRetry,
                           CharSequence retryText) {
    // Argument order differs from showErrorView: the drawable moves to the end there.
    if (getActivity().getMainLooper() == Looper.myLooper()) {
      this.showErrorView(errorText, allowRetry, retryText, imageDrawable);
    } else {
      Runnable showError = () -> this.showErrorView(errorText, allowRetry, retryText, imageDrawable);
      runOnUiThread(showError);
    }
  }

  protected void setViewClickListener(@IdRes int id, View.OnClickListener clickListener) {
    findView(id).setOnClickListener(clickListener);
  }

  public void bindValue(String source, BindingValue bindingValue) {
    // Delegates to the view model, so this is usable only after onCreate has set one.
    this.viewModel.bindValue(source, bindingValue);
  }

  public void bindView(String source, @IdRes int viewResId) {
    // Wraps the view with id viewResId through ViewBindingValues.forView, then binds it to source
    // the same way bindValue does.
    this.viewModel.bindValue(source, ViewBindingValues.forView(findView(viewResId)));
  }

  public <U> BaseViewModel.Subscription<U> bindLiveValue(String source, BindingValue.Listener<U> valueListener) {
    return this.viewModel.bindLiveValue(source, valueListener);
  }

  public void bindList(String source, BindingValue bindingValue) {
    // Identical to bindValue; nothing list-specific happens here.
    bindValue(source, bindingValue);
  }

  public <U> BaseViewModel.Subscription<U> observe(String source, BindingValue.Listener<U> valueListener) {
    // Alias of bindLiveValue; the returned Subscription comes from the view model.
    return bindLiveValue(source, valueListener);
  }
}
