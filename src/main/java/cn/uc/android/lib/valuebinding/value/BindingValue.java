/*
 * The ValueHolder type the view bindings extend; Listener gives callers a listener type named in
 * this package.
 */
package cn.uc.android.lib.valuebinding.value;

import cn.uc.android.lib.valuebinding.core.ValueHolder;

/**
 * A {@link ValueHolder} as the views bind it.
 */
public class BindingValue<T> extends ValueHolder<T> {

    public interface Listener<T> extends ValueHolder.ValueListener<T> {
    }

    public BindingValue() {
    }

    public BindingValue(ValueListener<T> valueListener) {
        super(valueListener);
    }
}
