/*
 * Keeps a map from string keys to ValueHolder bindings and routes reads and writes through it by
 * key. A write made off the main thread is reposted to the main looper before any holder is
 * touched, so holders are set only on the main thread. subscribe wraps a listener in a
 * ChainedValue holder and registers it under the key, where setValue and getValue then find it.
 * After onCleared, new bindings are dropped, but bindings already held stay usable until
 * clearBindings empties the map.
 */
package cn.uc.android.lib.valuebinding.mvvm;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import cn.uc.android.lib.valuebinding.core.ValueHolder;
import cn.uc.android.library.easylog.Logger;

import java.util.Map;

public class BaseViewModel extends ViewModel {
    private Map<String, ValueHolder> bindings = new ArrayMap<>();
    private boolean disposed;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public void addBinding(String key, ValueHolder holder) {
        // Once disposed, puts are dropped without a warning; adding a key twice keeps only the
        // latest holder, since the map replaces the old entry.
        if (!disposed) {
            bindings.put(key, holder);
        }
    }
    
    public void bindValue(String key, ValueHolder holder) {
        addBinding(key, holder);
    }
    
    public void setValue(String key, Object value) {
        // The looper check detects a background caller; the posted call re-enters setValue on the
        // main thread, where the check passes and the lookup runs, so the value lands after this
        // call has returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> setValue(key, value));
            return;
        }
        ValueHolder holder = findBinding(key);
    
        if (holder != null) {
            holder.setValue(value);
        }
    }
    
    public void assignValue(String key, Object value) {
        this.setValue(key, value);
    }
    
    public <T> T getValue(String key) {
        ValueHolder binding = findBinding(key);
        if (binding != null) {
            // Unchecked cast: asking for the wrong type only fails with ClassCastException where
            // the caller assigns the result.
            return (T) binding.getValue();
        }
        return null;
    }
    
    /**
     * An unknown key is logged and yields null, so setValue on it does nothing and getValue
     * returns null.
     */
    private ValueHolder findBinding(String key) {
        ValueHolder holder = bindings.get(key);
        if (holder == null) {
            Logger.warn("ValueBinding not found for key [%s]", key);
        }
        return holder;
    }
    
    public interface Subscription<T> {
    
    }
    
    private static class SubscriptionImpl<T> implements Subscription<T>{
        private SubscriptionImpl<T> parent;
        private BaseViewModel owner;
        private ChainedValue<T> value;
        
    
        private SubscriptionImpl(BaseViewModel owner, SubscriptionImpl<T> parent) {
            this.owner = owner;
            this.parent = parent;
        }
    
        /**
         * Each call makes a new holder, replacing any binding already under the key, and returns a
         * new subscription whose parent is this one.
         */
        public Subscription<T> subscribe(String key, ValueHolder.ValueListener<T> listener) {
            this.value = new ChainedValue<>(listener);
            owner.addBinding(key, value);
            return new SubscriptionImpl<>(owner, this);
        }
    
    
    }
    
    private static class ChainedValue<T> extends ValueHolder<T> {
    
        private ValueHolder.ValueListener<T> before;
        private ValueHolder.ValueListener<T> after;
    
        private ChainedValue(ValueListener<T> delegate) {
            super(delegate);
        }
    
        @Override
        public void setValue(T value) {
            // Runs the before hook, then the base set, then the after hook, skipping any hook that
            // is null.
            if (before != null) {
                before.onValueChanged(value);
            }
            super.setValue(value);
            if (after != null) {
                after.onValueChanged(value);
            }
        }
    }
    
    /**
     * Starts from a root subscription with no parent and registers the listener under the key.
     */
    public <T> Subscription<T> subscribe(String key, ValueHolder.ValueListener<T> subscriber) {
        return new SubscriptionImpl<T>(this, null).subscribe(key, subscriber);
    }
    
    public <T> Subscription<T> bindLiveValue(String key, ValueHolder.ValueListener<T> subscriber) {
        return subscribe(key, subscriber);
    }
    
    public void onRetry() {
    }
    
    public void clearBindings() {
        bindings.clear();
    }
    
    /**
     * Only raises the disposed flag; holders already in the map are kept until clearBindings.
     */
    @Override
    public void onCleared() {
        disposed = true;
    }
}
