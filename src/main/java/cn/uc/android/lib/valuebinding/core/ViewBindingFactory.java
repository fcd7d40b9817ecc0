/*
 * Builds a ViewBinding and, when the registry has a binder for the view's class chain, sets that
 * binder's listener on it.
 */
package cn.uc.android.lib.valuebinding.core;

import android.view.View;

/**
 * Makes the {@link ViewBinding} of a view, with the binder registered for its class.
 */
public class ViewBindingFactory {

    public static ViewBinding create(View view) {
        ViewBinding binding = new ViewBinding<>(view);
        // A null view, or a class with no registered binder, gives a binding with no listener, so
        // values set on it show nowhere.
        BindingRegistry.Binder binder = view == null ? null : BindingRegistry.getInstance().find(view.getClass());
        if (binder != null) {
            binding.setValueListener(binder.create(view));
        }
        return binding;
    }
}
