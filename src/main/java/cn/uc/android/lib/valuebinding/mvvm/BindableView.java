package cn.uc.android.lib.valuebinding.mvvm;

/**
 * A view that binds values of a view model.
 */
public interface BindableView extends BindingMarker {
}
