/*
 * Empty marker interface that declares no methods.
 */
package cn.uc.android.lib.valuebinding.mvvm;

public interface BindingMarker {
}
