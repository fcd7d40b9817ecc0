/*
 * Declares an empty view model that adds nothing to BaseViewModel.
 */
package io.belnetia.mvvm.viewmodel;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

public class VideoViewModel extends BaseViewModel {
}
