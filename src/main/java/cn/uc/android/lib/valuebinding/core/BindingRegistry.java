/*
 * Process-wide map from view class to binder. A binder turns a view into a value listener that
 * shows each value in that view. Lookup walks the class chain, so a subclass reuses its parent's
 * binder. Registering the same class again replaces the earlier binder.
 */
package cn.uc.android.lib.valuebinding.core;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Which binder shows a value in a view of a given class.
 */
public class BindingRegistry {

    public interface Binder<V extends View, T> {
        ValueHolder.ValueListener<T> create(V view);
    }

    private static final BindingRegistry INSTANCE = new BindingRegistry();

    private final Map<Class<?>, Binder> binders = new HashMap<>();

    /**
     * Text views show the value as text, compound buttons a Boolean. The app registers the
     * ImageView binder.
     */
    private BindingRegistry() {
        // A null value clears the text; any other value is shown through String.valueOf.
        bind(TextView.class, view -> value -> view.setText(value == null ? null : String.valueOf(value)));
        // Only Boolean.TRUE checks the button; null, false or a non-Boolean value unchecks it.
        bind(CompoundButton.class, view -> value -> view.setChecked(Boolean.TRUE.equals(value)));
    }

    public static BindingRegistry getInstance() {
        return INSTANCE;
    }

    public <V extends View, T> void bind(Class<V> viewClass, Binder<V, T> binder) {
        binders.put(viewClass, binder);
    }

    /**
     * The binder of the view's class or of its nearest superclass that has one.
     */
    public Binder find(Class<?> viewClass) {
        // A Switch with no binder of its own gets the CompoundButton binder, because the walk
        // passes through its superclasses. The result is null if nothing up to Object is
        // registered.
        for (Class<?> c = viewClass; c != null; c = c.getSuperclass()) {
            Binder binder = binders.get(c);
            if (binder != null) {
                return binder;
            }
        }
        return null;
    }
}
