/*
 * Drives EasyFragment pages through the FragmentStack of a Robolectric EasyFragmentActivity:
 * pushes, back handling, popTo, pushes dropped during a transition, subscription teardown,
 * recreation, pushes made while state is saved, and edge swipes. Page logs its lifecycle hooks
 * into events, so their order is asserted as one string. Transitions are fixed at 350 ms, and
 * settle() moves the main looper past them; an assertion made without settling sees the stack
 * mid-transition.
 */
package cn.uc.android.lib.easyfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import io.fusiond.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentStackTest {

    @LayoutId(R.layout.easyfragment_layout_loading)
    public static class Page extends EasyFragment {
        @ViewId(R.id.easyfragment_tv_loading_text)
        private TextView text;
        final List<String> events = new ArrayList<>();
        /**
         * When true, the page consumes back presses and the stack keeps it.
         */
        boolean consumeBack;

        @Override
        public void onViewCreated() {
            events.add("viewCreated:" + (text != null));
        }

        @Override
        public void onLoadData() {
            events.add("load");
        }

        @Override
        public boolean onBackPressed() {
            return consumeBack;
        }

        @Override
        public void onPageShow() {
            super.onPageShow();
            events.add("show");
        }

        @Override
        public void onPageHide() {
            super.onPageHide();
            events.add("hide");
        }
    }

    public static class OtherPage extends Page {
    }

    private ActivityController<EasyFragmentActivity> controller;
    private EasyFragmentActivity activity;
    private FragmentStack stack;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so pages can be shown at
        // once.
        controller = Robolectric.buildActivity(EasyFragmentActivity.class).setup();
        activity = controller.get();
        stack = activity.getFragmentStack();
        // initialize() is called again after every recreation, before pages are used.
        stack.initialize();
        // A fixed 350 ms lets settle()'s 1000 ms always outlast a transition.
        stack.setTransitionDuration(350);
    }

    private void settle() {
        // Advances the main looper's clock by one second, running the callbacks and animation
        // frames due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void pushRunsHooksAndBackPopsTheTopPage() {
        Page first = new Page();
        first.show(activity, false);
        settle();
        Page second = new Page();
        // true pushes with a transition; the test still settles before asserting.
        second.show(activity, true);
        settle();

        assertEquals(2, stack.getFragmentCount());
        assertSame(second, stack.getTopFragment());
        // The lower page gets hide once a page covers it; its viewCreated and load ran only once.
        assertEquals("[viewCreated:true, load, show, hide]", first.events.toString());
        assertEquals("[viewCreated:true, load, show]", second.events.toString());

        // activity.onBackPressed offers the press to the top page first, and a consuming page
        // stays on top.
        second.consumeBack = true;
        activity.onBackPressed();
        settle();
        assertSame(second, stack.getTopFragment());

        second.consumeBack = false;
        // the stack's own back entry pops as the activity's does
        stack.onBackPressed();
        settle();
        assertEquals(1, stack.getFragmentCount());
        assertSame(first, stack.getTopFragment());
        assertFalse(second.isAdded());
        // Uncovering the first page fires show on it again.
        assertEquals("show", first.events.get(first.events.size() - 1));

        // the last page finishes the activity
        activity.onBackPressed();
        // Checked without settling; the finish is flagged right away.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void popToClassPopsEverythingAboveTheNearestExactMatch() {
        new Page().show(activity, false);
        settle();
        OtherPage other = new OtherPage();
        other.show(activity, false);
        settle();
        new Page().show(activity, false);
        settle();
        new Page().show(activity, false);
        settle();

        // The stack is Page, OtherPage, Page, Page; the nearest OtherPage sits at index 1, so the
        // two pages above it go and 2 remain.
        stack.popTo(OtherPage.class, false, false);
        settle();
        assertEquals(2, stack.getFragmentCount());
        assertSame(other, stack.getTopFragment());

        stack.popTo(Page.class, true, false);
        settle();
        assertEquals(2, stack.getFragmentCount());
    }

    @Test
    public void pushWhileAnimatingIsDropped() {
        new Page().show(activity, false);
        settle();
        // Two pushes with a transition and no settle between them: the second arrives while the
        // first transition runs and is ignored.
        new Page().show(activity, true);
        new Page().show(activity, true);
        settle();
        assertEquals(2, stack.getFragmentCount());
    }

    @Test
    public void subscriptionCallbackRunsOnDestroy() {
        Page first = new Page();
        first.show(activity, false);
        settle();
        Page second = new Page();
        List<String> disposed = new ArrayList<>();
        // Registered before show; the callback gets "sub" only when close destroys the page, not
        // when it is shown.
        second.addSubscription(10, "sub", disposed::add);
        second.show(activity, false);
        settle();
        assertTrue(disposed.isEmpty());
        second.close(false);
        settle();
        assertEquals("[sub]", disposed.toString());
    }

    @Test
    public void pagesSurviveRecreationAndAPushWhileStateIsSavedRunsOnResume() {
        new Page().show(activity, false);
        settle();
        new OtherPage().show(activity, false);
        settle();

        // recreate() destroys and rebuilds the activity, so the activity and stack are fetched
        // again and initialized; restored pages are checked by class, not by instance.
        controller.recreate();
        activity = controller.get();
        stack = activity.getFragmentStack();
        stack.initialize();
        settle();
        assertEquals(2, stack.getFragmentCount());
        assertTrue(stack.getTopFragment() instanceof OtherPage);
        // isShown confirms the restored top page is visible, not only attached.
        assertTrue(stack.getTopFragment().getView().isShown());
        activity.onBackPressed();
        settle();
        assertEquals(1, stack.getFragmentCount());

        // With state saved the push is held: the count stays 1 and later reaches the top only
        // after the activity resumes.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Page later = new Page();
        later.show(activity, false);
        settle();
        assertEquals(1, stack.getFragmentCount());
        controller.start().resume().postResume();
        settle();
        assertSame(later, stack.getTopFragment());
    }

    /**
     * Sends one synthetic touch at (x, 100) to the stack's container, recycles it, then runs
     * pending main-looper work so each step lands before the next event.
     */
    private void touch(int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 100, 0);
        stack.controller.container.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void edgeSwipePastTheThresholdPopsAndAShortOneSpringsBack() {
        Page first = new Page();
        first.show(activity, false);
        settle();
        Page second = new Page();
        second.show(activity, false);
        settle();

        // A drag that starts at x 5 and ends at 30 is short, so the page springs back to left 0
        // and nothing pops.
        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_UP, 30);
        settle();
        assertEquals(2, stack.getFragmentCount());
        assertEquals(0, second.getView().getLeft());

        touch(MotionEvent.ACTION_DOWN, 5);
        touch(MotionEvent.ACTION_MOVE, 40);
        // This drag ends at 200, far enough to pop the top page.
        touch(MotionEvent.ACTION_MOVE, 200);
        touch(MotionEvent.ACTION_UP, 200);
        settle();
        assertEquals(1, stack.getFragmentCount());
        assertSame(first, stack.getTopFragment());
    }
}
