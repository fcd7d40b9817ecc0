/*
 * Callbacks an EasyFragment sends; onShown and onHidden follow the page's visibility hooks rather
 * than framework lifecycle.
 */
package cn.uc.android.lib.easyfragment;

/**
 * Receives the lifecycle events of an {@link EasyFragment}.
 */
public interface LifecycleListener {
    void onCreate();

    void onViewCreated();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    void onHidden();

    void onShown();
}
