/*
 * Forwards retry requests to the view model of the SimpleBaseView it wraps, reading that field
 * each time it fires.
 */
package io.belnetia.mvvm.view.base;

import cn.uc.android.lib.easyfragment.RetryListener;

class SimpleBaseViewRetryListener extends RetryListener {
  final SimpleBaseView view;

  SimpleBaseViewRetryListener(SimpleBaseView baseView) {
    this.view = baseView;
  }

  @Override
  public void onRetry() {
    view.viewModel.onRetry();
  }
}
