/*
 * Generic callback interface; FragmentEventDispatcher calls accept with its stored payload.
 */
package cn.uc.android.lib.easyfragment;

/**
 * 带一个参数的回调接口。
 */
public interface ResultCallback<T> {
    void accept(final T data);
}
