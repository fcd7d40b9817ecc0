package cn.uc.android.lib.easyfragment;

/**
 * The lifecycle events by number: 1 create, 2 shown, 3 view created, 4 start, 5 resume, 6 pause,
 * 7 stop, 8 hidden, 9 destroy view, 10 destroy.
 */
interface FragmentEventListener extends LifecycleListener {
    void onEvent1();

    void onEvent3();

    void onEvent4();

    void onEvent5();

    void onEvent6();

    void onEvent7();

    void onEvent9();

    void onEvent10();

    default void onCreate() { onEvent1(); }

    default void onViewCreated() { onEvent3(); }

    default void onStart() { onEvent4(); }

    default void onResume() { onEvent5(); }

    default void onPause() { onEvent6(); }

    default void onStop() { onEvent7(); }

    default void onDestroyView() { onEvent9(); }

    default void onDestroy() { onEvent10(); }
}
