/*
 * Lets the home grid ask the home view's current view model for each position's span size, so the
 * view model alone decides how many columns an item covers.
 */
package io.belnetia.mvvm.view;

import android.support.v7.widget.GridLayoutManager;

import io.belnetia.mvvm.viewmodel.HomeViewModel;

class HomeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final HomeView homeView;

    HomeSpanSizeLookup(HomeView hv) {
        homeView = hv;
    }

    @Override
    public int getSpanSize(int position) {
        HomeViewModel viewModel = homeView.getViewModel();
        return viewModel.getSpanSize(position);
    }
}
