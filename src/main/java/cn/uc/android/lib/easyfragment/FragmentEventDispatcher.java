/*
 * Lifecycle listener that forwards one chosen lifecycle event to a callback. Each lifecycle method
 * passes its own fixed event number to dispatch. Only the method whose number equals the event
 * given at construction calls callback.accept with the stored payload. The other methods do
 * nothing.
 */
package cn.uc.android.lib.easyfragment;

class FragmentEventDispatcher implements LifecycleListener {
    final EasyFragment fragment;
    final int event;
    final ResultCallback callback;
    final Object payload;

    FragmentEventDispatcher(EasyFragment fragment, int event, ResultCallback callback, Object payload) {
        this.fragment = fragment;
        this.event = event;
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * Compares against the event fixed at construction. For example, event 5 fires only from
     * onResume, and a number outside 1 to 10 never fires at all.
     */
    private void dispatch(int event) {
        if (this.event == event) {
            callback.accept(payload);
        }
    }

    @Override
    public void onStop() {
        dispatch(7);
    }

    @Override
    public void onViewCreated() {
        dispatch(3);
    }

    @Override
    public void onResume() {
        dispatch(5);
    }

    @Override
    public void onStart() {
        dispatch(4);
    }

    @Override
    public void onPause() {
        dispatch(6);
    }

    @Override
    public void onDestroyView() {
        dispatch(9);
    }

    @Override
    public void onCreate() {
        dispatch(1);
    }

    /**
     * Event numbers: 1 create, 2 shown, 3 view created, 4 start, 5 resume, 6 pause, 7 stop,
     * 8 hidden, 9 destroy view, 10 destroy.
     */
    @Override
    public void onHidden() {
        dispatch(8);
    }

    @Override
    public void onShown() {
        dispatch(2);
    }

    @Override
    public void onDestroy() {
        dispatch(10);
    }
}
