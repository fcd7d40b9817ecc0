/*
 * A binding value tied to one view. The factory installs the listener that writes values into the
 * view; this class only keeps the view reference.
 */
package cn.uc.android.lib.valuebinding.core;

import android.view.View;

import cn.uc.android.lib.valuebinding.value.BindingValue;

/**
 * A value bound to one view: its listener shows each new value in the view.
 */
public class ViewBinding<V extends View, T> extends BindingValue<T> {
    private final V view;

    protected ViewBinding(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
