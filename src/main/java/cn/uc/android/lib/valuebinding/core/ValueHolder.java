/*
 * Holds one value with optional push and pull hooks. setValue passes the new value to the listener
 * and only then stores it. getValue, when a provider is set, replaces the stored value with the
 * provider's result on every read.
 */
package cn.uc.android.lib.valuebinding.core;

public class ValueHolder<T> {

    public interface ValueListener<T> {
        void onValueChanged(T data);
    }

    public interface ValueProvider<T> {
        T provide();
    }

    private T value;
    private ValueProvider<T> valueProvider;
    private ValueListener<T> valueListener;

    public ValueHolder(){
        this(null, null, null);
    }

    public ValueHolder(ValueListener<T> valueListener) {
        this(null, null, valueListener);
    }

    public void setValueProvider(ValueProvider<T> valueProvider){
        this.valueProvider = valueProvider;
    }

    public void setValueListener(ValueListener<T> valueListener){
        this.valueListener = valueListener;
    }

    /**
     * Any argument may be null; the shorter constructors pass null for what they omit.
     */
    public ValueHolder(T value
            , ValueProvider<T> valueProvider
            , ValueListener<T> valueListener) {
        this.value = value;
        this.valueProvider = valueProvider;
        this.valueListener = valueListener;
    }

    /**
     * The listener runs before assignment, so during the callback getValue still returns the old
     * value unless a provider is set.
     */
    public void setValue(T value) {
        if (valueListener != null) {
            valueListener.onValueChanged(value);
        }
        this.value = value;
    }

    /**
     * With a provider, whatever setValue stored is overwritten on the next read.
     */
    public T getValue() {
        if (valueProvider != null) {
            this.value = valueProvider.provide();
        }
        return value;
    }
}
