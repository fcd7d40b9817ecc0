/*
 * Builds view models for BaseView when ViewModelProviders needs one: a BaseAndroidViewModel
 * subclass gets the view's Application through its Application constructor, and any other class
 * uses its no-argument constructor.
 */
package io.belnetia.mvvm.view.base;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import java.lang.reflect.Constructor;

import app.crypto.XorDecoder;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

class BaseViewModelFactory implements ViewModelProvider.Factory {
  final BaseView view;

  BaseViewModelFactory(BaseView view) {
    this.view = view;
  }

  @NonNull
  @Override
  public <U extends ViewModel> U create(@NonNull Class<U> modelClass) {
    if (BaseAndroidViewModel.class.isAssignableFrom(modelClass)) {
      try {
        Constructor<?> constructor = modelClass.getConstructor(Application.class);
        // The activity is reached through the stored view, so this runs only while that fragment
        // is attached, as it is during onCreate.
        return (U) constructor.newInstance(view.getActivity().getApplication());
      } catch (Exception ex) {
        // A reflective failure becomes an IllegalArgumentException whose message starts with the
        // class's simple name and keeps the cause.
        throw new IllegalArgumentException(modelClass.getSimpleName() + XorDecoder.decode(new byte[]{}, ""), ex);
      }
    }

    try {
      return (U) modelClass.newInstance();
    } catch (Exception ex) {
      // Failures on the no-argument path are wrapped without an added message.
      throw new IllegalArgumentException(ex);
    }
  }
}
