package cn.uc.android.lib.easyfragment;

/**
 * Passes the payload to the callback only for the one event number it was built with. Every
 * matching event calls the callback again.
 */
class FragmentEventDispatcher implements FragmentEventListener {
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

    private void dispatch(int event) {
        if (this.event == event) {
            callback.accept(payload);
        }
    }

    @Override
    public void onEvent7() {
        dispatch(7);
    }

    @Override
    public void onEvent3() {
        dispatch(3);
    }

    @Override
    public void onEvent5() {
        dispatch(5);
    }

    @Override
    public void onEvent4() {
        dispatch(4);
    }

    @Override
    public void onEvent6() {
        dispatch(6);
    }

    @Override
    public void onEvent9() {
        dispatch(9);
    }

    @Override
    public void onEvent1() {
        dispatch(1);
    }

    /**
     * The named callbacks also map to numbers: onHidden is 8 and onShown is 2.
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
    public void onEvent10() {
        dispatch(10);
    }
}
