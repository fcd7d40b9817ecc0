/*
 * Forwards retry requests to the view model of the BaseView it was created for, reading that field
 * each time.
 */
package io.belnetia.mvvm.view.base;

import cn.uc.android.lib.easyfragment.RetryListener;

class BaseViewRetryListener extends RetryListener {
  final BaseView view;

  BaseViewRetryListener(BaseView baseView) {
    this.view = baseView;
  }

  @Override
  public void onRetry() {
    view.viewModel.onRetry();
  }
}
