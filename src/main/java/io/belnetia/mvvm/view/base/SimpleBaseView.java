/*
 * Gives the same view model lifecycle as BaseView without its layout, loading, error or toolbar
 * handling. onCreate takes the model class from the subclass's first generic argument. It gets the
 * model through ViewModelProviders when usesViewModel returns true, otherwise constructs it
 * reflectively, and then registers a retry listener that forwards to it. Binding methods delegate
 * straight to that model.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.valuebinding.value.BindingValue;
import cn.uc.android.lib.valuebinding.reflect.GenericTypes;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;
import cn.uc.android.lib.valuebinding.mvvm.BindableView;

import io.belnetia.util.UiUtils;

/**
 * Base view class.
 *
 * @param <T> {@link BaseViewModel} class.
 * @see EasyFragment
 */
public abstract class SimpleBaseView<T extends BaseViewModel> extends EasyFragment implements BindableView {
  // View attach {@link BaseViewModel}.
  T viewModel;

  @Override
  public void onPageShow() {
    super.onPageShow();
    // Hides the soft keyboard each time the page is shown.
    UiUtils.hideKeyboard(getActivity());
  }

  @Override
  public void onPageHide() {
    super.onPageHide();
  }

  @Override
  public void onPageStop() {
    super.onPageStop();
  }

  @Override
  public void onPageDetach() {
    super.onPageDetach();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Class<T> viewModelClass = (Class<T>) GenericTypes.getFirstTypeArgument(getClass());
    // Only an override of usesViewModel returning true routes creation through
    // SimpleBaseViewModelFactory and the provider store.
    if (viewModelClass != null && usesViewModel()) {
      this.viewModel = ViewModelProviders.of(this,
              new SimpleBaseViewModelFactory(this)).get(viewModelClass);
      setRetryListener(new SimpleBaseViewRetryListener(this));
    }

    // Fallback: a directly constructed instance outside the provider store; BaseAndroidViewModel
    // subclasses need an Application constructor and others a no-argument one.
    if (viewModel == null) {
      if (viewModelClass != null) {
        try {
          if (BaseAndroidViewModel.class.isAssignableFrom(viewModelClass)) {
            this.viewModel = viewModelClass
                    .getConstructor(Application.class)
                    .newInstance(getActivity().getApplication());
          } else {
            this.viewModel = viewModelClass.newInstance();
          }

          setRetryListener(new SimpleBaseViewRetryListener(this));
        } catch (Exception ex) {
          // A failure is only printed, leaving viewModel null and no retry listener registered
          // here.
          ex.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onPageDestroy() {
    super.onPageDestroy();
  }

  /**
   * Determines whether this view is using view model.
   *
   * @return True if the view is using view model, otherwise false.
   */
  protected boolean usesViewModel() {
    return false;
  }

  protected T getViewModel() {
    return viewModel;
  }

  protected T obtainViewModel() {
    // Returns the same field as getViewModel; neither method creates a model.
    return getViewModel();
  }

  public void bindValue(String source, BindingValue bindingValue) {
    // Needs the view model that onCreate set.
    viewModel.bindValue(source, bindingValue);
  }

  public <U> BaseViewModel.Subscription<U> bindLiveValue(String source, BindingValue.Listener<U> observer) {
    return viewModel.bindLiveValue(source, observer);
  }
}
