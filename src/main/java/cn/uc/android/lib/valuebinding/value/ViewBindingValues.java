/*
 * Static entry point that returns a view's registry-driven binding typed as a BindingValue.
 */
package cn.uc.android.lib.valuebinding.value;

import android.view.View;

import cn.uc.android.lib.valuebinding.core.ViewBindingFactory;

public class ViewBindingValues {

    public static BindingValue forView(View view) {
        return ViewBindingFactory.create(view);
    }
}
