/*
 * Base page for a fragment stack. At view creation it builds the root view from layout annotations
 * found on the class chain, fills annotated fields with their views, and then runs the init and
 * load hooks in a fixed order. The stack drives the transition hooks. Each end hook maps to
 * onPageShow or onPageHide, and those notify the registered lifecycle listeners. Framework
 * lifecycle calls are also forwarded to the listeners, except start, resume, pause and stop while
 * inViewPager is set. In that case the pager must call the dispatch methods itself.
 */
package cn.uc.android.lib.easyfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.InjectView;
import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.PageLayout;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.easyfragment.annotation.ViewName;
import cn.uc.android.lib.easyfragment.thread.Scheduler;

/**
 * A page of a {@link FragmentStack}. The layout comes from @PageLayout/@LayoutId and @FragmentId
 * (looked up on the class and its superclasses), and fields marked @InjectView, @ViewId or
 * @ViewName get their views before the view-ready hooks run.
 */
public abstract class EasyFragment extends Fragment {
    /**
     * Listeners are kept in the order added. Every dispatch loops over a copy, so a listener added
     * during a callback does not break the loop and first hears the next event. The list is
     * emptied in onDestroy.
     */
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    private RetryListener retryListener;
    /**
     * While true, onStart, onResume, onPause and onStop forward nothing to the listeners.
     */
    private boolean inViewPager;

    // ---- stack hooks

    public boolean onBackPressed() {
        return false;
    }

    public boolean canPop() {
        return true;
    }

    public boolean isSwipeBackEnabled() {
        return true;
    }

    public int getPopCount() {
        return 1;
    }

    /**
     * Pages that return false run no default slide when they show no animation of their own.
     */
    public boolean usesAnimation() {
        return true;
    }

    /**
     * The page's enter animation is tried first, then its enter transition. The first one that
     * returns true owns the listener and must end it. If neither runs, a page that opts out of
     * animation finishes at once and also reports true. A false return leaves the animation to the
     * caller.
     */
    boolean runCustomAnimation(View to, View from, Animation.AnimationListener listener) {
        if (onEnterAnimation(to, from, listener) || onEnterTransition(to, from, listener)) {
            return true;
        }
        if (!usesAnimation()) {
            // The transition ends immediately with a null animation, so the listener must accept
            // null.
            listener.onAnimationEnd(null);
            return true;
        }
        return false;
    }

    /**
     * usesAnimation is not consulted on pop, so false always means the caller picks the pop
     * animation.
     */
    boolean runPopAnimation(View top, View target, Animation.AnimationListener listener) {
        return onExitAnimation(top, target, listener) || onExitTransition(top, target, listener);
    }

    public boolean onEnterAnimation(View rootView, View otherView, Animation.AnimationListener listener) {
        return false;
    }

    public boolean onExitAnimation(View rootView, View otherView, Animation.AnimationListener listener) {
        return false;
    }

    public boolean onEnterTransition(View rootView, View otherView, Animation.AnimationListener listener) {
        return false;
    }

    public boolean onExitTransition(View rootView, View otherView, Animation.AnimationListener listener) {
        return false;
    }

    public void onEnterStart() {
    }

    /**
     * Enter end and reveal end count as the page becoming visible; leave, exit and pop ends count
     * as hidden. An override that skips super stops onShown or onHidden from reaching the
     * listeners.
     */
    public void onEnterEnd() {
        onPageShow();
    }

    public void onLeaveStart() {
    }

    public void onLeaveEnd() {
        onPageHide();
    }

    public void onExitStart() {
    }

    public void onExitEnd() {
        onPageHide();
    }

    public void onPopStart() {
    }

    public void onPopEnd() {
        onPageHide();
    }

    public void onRevealStart() {
    }

    public void onRevealEnd() {
        onPageShow();
    }

    // ---- page hooks

    public void onInit() {
    }

    protected void onInitView() {
    }

    public void initViews() {
    }

    public void onViewCreated() {
    }

    public void onLoad() {
    }

    public void onLoadData() {
    }

    public void onViewResume() {
    }

    public void onPageShow() {
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onShown();
        }
    }

    public void onPageHide() {
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onHidden();
        }
    }

    public void onPageStop() {
    }

    public void onPageDetach() {
    }

    public void onPageDestroy() {
    }

    // ---- views and threads

    public <V extends View> V findView(int id) {
        // getView is null before the view is created and after it is destroyed, so the result is
        // null then. The cast is unchecked, so a wrong V fails only where the caller assigns the
        // result.
        View root = getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    public <V extends View> V findViewById(int id) {
        return findView(id);
    }

    public void runOnUiThread(Runnable action) {
        // The action is always posted, even from the main thread, so it runs after the current
        // message. It is wrapped together with this page in RunIfAddedTask.
        Scheduler.post(new RunIfAddedTask(this, action));
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Passes a retry request to the retry listener, if one is set.
     */
    protected void onRetry() {
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Bundle getArgs() {
        return getArguments();
    }

    /**
     * getExtra returns the same arguments bundle as getArgs.
     */
    public Bundle getExtra() {
        return getArguments();
    }

    // ---- host and navigation

    public void show(EasyFragmentActivity host, boolean animated) {
        // The host's stack is created in its onCreate, so show must not be called before that has
        // run.
        host.getFragmentStack().pushFragment(this, animated);
    }

    public void open(EasyFragmentActivity host, boolean animated) {
        show(host, animated);
    }

    public EasyFragmentActivity getFragmentHost() {
        // This returns null while the page is detached. The cast fails if the page is attached to
        // any other activity type.
        return (EasyFragmentActivity) getActivity();
    }

    public EasyFragmentActivity getParentContainer() {
        return getFragmentHost();
    }

    public EasyFragmentActivity getPageHost() {
        return getFragmentHost();
    }

    /**
     * Pops this page when it is the top of its stack.
     */
    public void close(boolean animated) {
        EasyFragmentActivity host = getFragmentHost();
        // Nothing happens when the page is detached or another page is on top. Exactly one page is
        // popped, whatever getPopCount returns.
        if (host != null && host.getFragmentStack().getTopFragment() == this) {
            host.getFragmentStack().popFragments(1, animated);
        }
    }

    public void finish(boolean animated) {
        close(animated);
    }

    public void dismiss(boolean animated) {
        close(animated);
    }

    public void popBackStack(boolean animated) {
        close(animated);
    }

    // ---- lifecycle listeners

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Calls callback with payload each time lifecycle event number event fires (10 = destroy).
     */
    public <T> void addSubscription(int event, T payload, ResultCallback<T> callback) {
        // The dispatcher is just another lifecycle listener, so it is dropped with all the others
        // when onDestroy clears the list.
        addLifecycleListener(new FragmentEventDispatcher(this, event, callback, payload));
    }

    public <T> void bindToLifecycle(int event, T payload, ResultCallback<T> callback) {
        addSubscription(event, payload, callback);
    }

    /**
     * A page inside a view pager gets start, resume, pause and stop only from the pager's
     * dispatch calls.
     */
    public void setInViewPager(boolean inViewPager) {
        // Set this before onStart runs. A value set later does not undo a dispatch that has
        // already happened.
        this.inViewPager = inViewPager;
    }

    public void dispatchStart() {
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onStart();
        }
    }

    public void dispatchResume() {
        // The subclass hook runs before the listeners hear onResume; dispatchStop likewise runs
        // onPageStop first.
        onViewResume();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onResume();
        }
    }

    public void dispatchPause() {
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onPause();
        }
    }

    public void dispatchStop() {
        onPageStop();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onStop();
        }
    }

    // ---- Fragment

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onCreate();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = null;
        // The search walks from the concrete class up and stops at the first class that has
        // PageLayout or LayoutId, and PageLayout wins when a class has both. For example, if B
        // extends A, A has LayoutId(x) and B has neither annotation, x is inflated.
        for (Class<?> c = getClass(); c != EasyFragment.class && root == null; c = c.getSuperclass()) {
            PageLayout pageLayout = c.getAnnotation(PageLayout.class);
            LayoutId layoutId = c.getAnnotation(LayoutId.class);
            if (pageLayout != null || layoutId != null) {
                root = inflater.inflate(pageLayout != null ? pageLayout.value() : layoutId.value(), container, false);
            }
        }
        // Only the nearest class carrying FragmentId is used. With no outer root, or with parent
        // 0, its layout becomes the root and replaces any outer one. Otherwise it is attached
        // inside the view whose id is parent. With no annotation at all, the result is null and
        // the page has no view.
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            FragmentId fragmentId = c.getAnnotation(FragmentId.class);
            if (fragmentId != null) {
                if (root == null || fragmentId.parent() == 0) {
                    root = inflater.inflate(fragmentId.value(), container, false);
                } else {
                    inflater.inflate(fragmentId.value(), (ViewGroup) root.findViewById(fragmentId.parent()), true);
                }
                break;
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are injected first so that every hook can use the fields. The subclass hooks run
        // before the listeners hear onViewCreated, and the load hooks run last.
        injectViews();
        onInit();
        onInitView();
        initViews();
        onViewCreated();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onViewCreated();
        }
        onLoad();
        onLoadData();
    }

    private void injectViews() {
        // Name lookup uses the host activity's package. The walk covers superclass fields too,
        // stopping before EasyFragment. Per field, InjectView is checked before ViewId, and ViewId
        // before ViewName.
        FragmentResourceFinder finder = new FragmentResourceFinder(this, getActivity().getPackageName());
        for (Class<?> c = getClass(); c != EasyFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int id = 0;
                if (field.isAnnotationPresent(InjectView.class)) {
                    id = field.getAnnotation(InjectView.class).value();
                } else if (field.isAnnotationPresent(ViewId.class)) {
                    id = field.getAnnotation(ViewId.class).value();
                } else if (field.isAnnotationPresent(ViewName.class)) {
                    id = finder.getIdByName(field.getAnnotation(ViewName.class).value());
                }
                // An id of 0 leaves the field untouched. This covers unannotated fields and a name
                // lookup that yields 0.
                if (id != 0) {
                    try {
                        field.setAccessible(true);
                        field.set(this, finder.findViewById(id));
                    } catch (IllegalAccessException e) {
                        // An access failure is rethrown unchecked and aborts onViewCreated before
                        // any hook runs.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Inside a view pager this is skipped, and the pager's dispatchStart call stands in for
        // it; the same holds for resume, pause and stop below.
        if (!inViewPager) {
            dispatchStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!inViewPager) {
            dispatchResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!inViewPager) {
            dispatchPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!inViewPager) {
            dispatchStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlike start through stop, destroy-view is forwarded even inside a view pager.
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onPageDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onPageDestroy();
        for (LifecycleListener listener : new ArrayList<>(lifecycleListeners)) {
            listener.onDestroy();
        }
        // Clearing the list after the last event means listeners and subscriptions are never
        // called again by this instance.
        lifecycleListeners.clear();
    }
}
