/*
 * Provides the sliding transitions and the swipe-to-go-back gesture for a FragmentStack.
 * createContainer must run first, because it builds the SwipeLayout that the shadow code and the
 * gesture reach through container; enable then adds the shadow view and turns the gesture on. Push
 * transitions go through animateFragments and slide transitions through animateSlide. Both end in
 * startTranslate, which clears drag margins and starts a horizontal TranslateAnimation, reusing
 * cached instances keyed by their parameters. While enabled, SwipeLayout takes a rightward drag
 * that starts near the left edge, moves the top and underlying fragment views by margins, and on
 * release either pops the top fragment, springs back or resets.
 */
package cn.uc.android.lib.easyfragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.uc.android.lib.easyfragment.transition.FragmentAnimator;
import cn.uc.android.lib.easyfragment.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * 实现 SwipeBack 和支持自定义动画。
 */
class SwipeBackController {
    /**
     * Keyed by a string built from the four translate parameters. Entries are created on first use
     * and nothing here removes them.
     */
    private Map<String, Animation> animationCache = new HashMap<>();
    private FragmentStack host;
    /**
     * Exposed through getDuration and setDuration; the animations built in this class take their
     * length from the host's getAnimationDuration instead.
     */
    private int duration = 500; // 单位 ms
    /**
     * Set by createContainer; while it is null, isSwipeEnabled reports false.
     */
    SwipeLayout container;

    SwipeBackController(FragmentStack host) {
        this.host = host;
    }

    public int getDuration() {
        return duration;
    }

    // 入栈时平移两个 Fragment 的视图，并显示阴影。
    void animateFragments(View vTo, View vFrom, FragmentAnimator.Direction direction, Animation.AnimationListener listener) {
        // The shadow is raised above both fragment views and starts its own slide before the
        // fragments do.
        showPushShadow(direction);
        if (direction == FragmentAnimator.Direction.FROM_RIGHT) {
            if (vFrom != null) {
                // FROM_RIGHT: the old view drifts half a parent width left while the new one
                // slides in from a full parent width off the right edge.
                startTranslate(vFrom, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, true, null);
            }
            // Only the incoming view's animation carries the listener, so completion is reported
            // once.
            startTranslate(vTo, TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, true, listener);

        } else {
            if (vFrom != null) {
                // Other direction: the old view moves from half a width left back to 0, and the
                // new view enters from a full width off the left edge.
                startTranslate(vFrom, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, true, null);
            }
            startTranslate(vTo, TranslateAnimation.RELATIVE_TO_PARENT, -1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, true, listener);
        }
    }

    // 根据方向平移两个视图，FROM_LEFT 时同时移动阴影。
    void animateSlide(View topView, View targetView, FragmentAnimator.Direction direction, Animation.AnimationListener listener, boolean cached) {
        // Pixel offset read before startTranslate zeroes the margins. Starting the ABSOLUTE
        // translation from this value keeps a dragged view where it is instead of jumping back
        // before it moves.
        int left = topView.getLeft();
        if (direction == FragmentAnimator.Direction.FROM_LEFT) {
            showShadow(left, direction);
            // The top view ends one parent width to the right, fully off screen.
            startTranslate(topView, TranslateAnimation.ABSOLUTE, left, TranslateAnimation.RELATIVE_TO_PARENT, 1, cached, listener);
            if (targetView != null) {
                int targetLeft = targetView.getLeft();
                // A non-negative left means the lower view is not already shifted, so it starts
                // half a container width to the left; for example, width 1080 gives -540.
                if(targetLeft >= 0) {
                    targetLeft = -container.getWidth() / 2;
                }
                startTranslate(targetView, TranslateAnimation.ABSOLUTE, targetLeft, TranslateAnimation.RELATIVE_TO_PARENT, 0, cached, null);
            }
        } else {
            // Otherwise the top view leaves to the left by a full parent width while the target
            // comes in from half a width to the right; the shadow is not animated on this path.
            startTranslate(topView, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, cached, listener);
            if (targetView != null) {
                startTranslate(targetView, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0, cached, null);
            }
        }
    }

    /**
     * Builds a new animation on every call; showShadow uses it for the shadow and animateBack uses
     * it for the spring-back.
     */
    private void animateTranslate(View view, int fromXType, float fromXValue, int toXType, float toXValue, Animation.AnimationListener listener) {
        startTranslate(view, fromXType, fromXValue, toXType, toXValue, false, listener);
    }

    /**
     * Requires the view's layout params to be MarginLayoutParams, because the cast below throws
     * otherwise.
     */
    private void startTranslate(View view, int fromXType, float fromXValue, int toXType, float toXValue, boolean cached, Animation.AnimationListener listener) {
        // 清除拖动时设置的边距。
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins left over from a drag are zeroed so the translation is measured from the view's
        // resting position.
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        view.requestLayout();
        Animation anim = null;
        if (cached) {
            // For example, the new view in a FROM_RIGHT push gives the key "2-1.0,2-0.0", since
            // RELATIVE_TO_PARENT is 2 and the floats print as 1.0 and 0.0. The key does not
            // include the view, so one Animation object can be restarted on different views.
            String key = fromXType + "-" + fromXValue + "," + toXType + "-" + toXValue;
            anim = animationCache.get(key);
            if (anim == null) {
                anim = createTranslateAnimation(fromXType, fromXValue, toXType, toXValue, listener);
                animationCache.put(key, anim);
            }
        }
        if (anim == null) {
            anim = createTranslateAnimation(fromXType, fromXValue, toXType, toXValue, listener);
        } else {
            // reset rewinds the reused animation so it plays again from its start.
            anim.cancel(); // 必须先 cancel。
            anim.reset();
        }
        anim.setAnimationListener(listener); // 设置新的 listener。
        view.startAnimation(anim);
    }

    private Animation createTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, Animation.AnimationListener listener) {
        // Only X moves; both Y values are 0 relative to the view itself.
        Animation anim = new TranslateAnimation(fromXType, fromXValue, toXType, toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
        // Length comes from the host, not from this class's duration field.
        anim.setDuration(this.host.getAnimationDuration());
        // A factor above 1 makes the slowdown toward the end stronger than the default
        // deceleration.
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.setAnimationListener(listener);
        return anim;
    }

    /**
     * Makes the shadow visible, raises it above its siblings and animates it; HideShadowListener
     * hides it again once the animation ends.
     */
    private void showShadow(int left, FragmentAnimator.Direction direction) {
        container.shadow.setVisibility(View.VISIBLE);
        container.shadow.bringToFront();
        Animation.AnimationListener listener = new HideShadowListener(container);
        // For example, a top view dragged to left 300 with a 40 px shadow makes the shadow start
        // at 260, touching the top view's left edge.
        if(direction == FragmentAnimator.Direction.FROM_LEFT) {
            // Ends one parent width right, in step with the top view sliding off to the right.
            animateTranslate(container.shadow, TranslateAnimation.ABSOLUTE, left - container.shadow.getWidth(), TranslateAnimation.RELATIVE_TO_PARENT, 1, listener);
        } else {
            // Other direction: the shadow starts one parent width right of its resting spot and
            // ends one container width left of it.
            animateTranslate(container.shadow, TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.ABSOLUTE, -container.getWidth(), listener);
        }
    }

    private void showPushShadow(FragmentAnimator.Direction direction) {
        container.shadow.setVisibility(View.VISIBLE);
        container.shadow.bringToFront();
        Animation.AnimationListener listener = new HideShadowListener(container);
        if(direction == FragmentAnimator.Direction.FROM_RIGHT) {
            // FROM_RIGHT: the shadow starts flush with the right edge (for example, 1080 - 40 =
            // 1040 px) and ends one shadow width left of its resting spot, crossing the screen
            // from right to left.
            startTranslate(container.shadow, TranslateAnimation.ABSOLUTE, container.getWidth() - container.shadow.getWidth(), TranslateAnimation.RELATIVE_TO_SELF, -1f, true, listener);
        } else {
            // Other direction reverses the path, ending flush with the right edge.
            startTranslate(container.shadow, TranslateAnimation.RELATIVE_TO_SELF, -1f, TranslateAnimation.ABSOLUTE, container.getWidth() - container.shadow.getWidth(), true, listener);
        }
    }

    /**
     * A containerId of -1 means no id was given, so a fresh one is generated.
     */
    SwipeLayout createContainer(Context context, int containerId) {
        // Replaces any earlier container; the shadow animations and the swipe checks use this
        // instance from now on.
        container = new SwipeLayout(context);
        if(containerId == -1) {
            container.setId(IdGenerator.generateId());
        } else {
            container.setId(containerId);
        }
        return container;
    }

    void enableSwipeBack(boolean shadowFollowsInsets) {
        // Does nothing if createContainer has not run yet.
        if (container != null) {
            container.enable(shadowFollowsInsets);
        }
    }

    boolean isSwipeEnabled() {
        return container != null && container.enabled;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 用户可以左右滑动关闭 Fragment 时的背景阴影。
     */
    class ShadowView extends View {

        public ShadowView(Context context) {
            super(context);
            setupShadowGradient();
        }

        @SuppressWarnings("deprecation")
        private void setupShadowGradient() {
            // Horizontal gradient between the two colours, set as the view's background.
            GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x00000000, 0x15000000});
            // setBackground exists only from API 16 (JELLY_BEAN), so older versions use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                setBackgroundDrawable(shadowDrawable);
            } else {
                setBackground(shadowDrawable);
            }
        }
    }

    /**
     * 用于实现 SwipeBack 功能。
     */
    class SwipeLayout extends FrameLayout {
        /**
         * Null until enable runs, which is why dispatchApplyWindowInsets checks it.
         */
        ShadowView shadow;
        /**
         * Captured when a drag starts; ShowShadowTask and onTouchEvent write its leftMargin.
         */
        MarginLayoutParams shadowParams;
        private boolean enabled;
        private float touchSlop;
        /**
         * Raw screen X of the press, moved to the current X once dragging begins.
         */
        private int downX;
        /**
         * Set in onInterceptTouchEvent after the slop is crossed and cleared on up or cancel;
         * onTouchEvent moves views only while it is set.
         */
        private boolean dragging;
        private boolean shadowFollowsInsets;
        /**
         * Views of the top fragment and the fragment beneath it, with their margin params,
         * captured at drag start and moved through those margins.
         */
        private View topView;
        private ViewGroup.MarginLayoutParams topParams;
        private View bottomView;
        private ViewGroup.MarginLayoutParams bottomParams;
        private float edgeWidth; // 在边沿 80 dp 内才允许拖动。
        private int closeThreshold; // 距离左边 50 dp，松手自动 pop 掉当前的 item（即关闭当前 Fragment）。

        public SwipeLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // For example, density 2.0 gives edgeWidth 160 px and closeThreshold 100 px.
            edgeWidth = (int) (80 * getResources().getDisplayMetrics().density);
            closeThreshold = (int) (50 * getResources().getDisplayMetrics().density);
        }

        @TargetApi(20)
        @Override
        public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
            if (insets != null) {
                // When enabled with followsInsets, the shadow's top margin tracks the system
                // window top inset, so the shadow starts below that inset.
                if (shadowFollowsInsets && shadow != null) {
                    MarginLayoutParams shadowParams = (MarginLayoutParams) shadow.getLayoutParams();
                    if (shadowParams.topMargin != insets.getSystemWindowInsetTop()) {
                        shadowParams.topMargin = insets.getSystemWindowInsetTop();
                    }
                }
                int count = getChildCount();
                // Every child receives the same insets, whereas the default dispatch stops once a
                // child consumes them.
                for (int i = 0; i < count; i++) {
                    View view = getChildAt(i);
                    view.dispatchApplyWindowInsets(insets);
                }
            }
            return insets;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enabled) {
                return super.onInterceptTouchEvent(ev);
            }
            // The guards below leave the touch to the children unless swipe is on, at least two
            // fragments are present and the top fragment allows swipe back.
            int activeCount = host.getFragmentCount();
            if (activeCount < 2) { // 少于两个 Fragment 时无法回退。
                return super.onInterceptTouchEvent(ev);
            }
            EasyFragment front = host.getTopFragment();
            if (front == null || !front.isSwipeBackEnabled()) {
                return super.onInterceptTouchEvent(ev);
            }
            // Raw screen coordinates keep one origin while the views under the finger are moving.
            int touchX = (int) ev.getRawX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: { // 记录按下起始点的位置。
                    downX = touchX;
                    // Down is not intercepted, so children still receive taps.
                    return super.onInterceptTouchEvent(ev);
                }
                case MotionEvent.ACTION_MOVE: { // 向右滑动。
                    if (dragging) break;
                    // 没有视图或视图正在播放动画时不拦截。
                    if (front.getView() == null || front.getView().getAnimation() != null) {
                        break;
                    }
                    // 起始点必须在左侧边沿足够小才允许拖动。
                    if (downX > edgeWidth) {
                        break;
                    }
                    // Only rightward movement beyond the system touch slop starts a drag; leftward
                    // or purely vertical motion never does.
                    int dx = touchX - downX;
                    if (dx > touchSlop) {
                        dragging = true;
                        topView = front.getView();
                        int index = activeCount - front.getPopCount() - 1; // 下方 Fragment 的索引。
                        // For example, 3 fragments with popCount 1 give index 1, while popCount 3
                        // gives -1, so no lower view is captured.
                        if (index >= 0) {
                            bottomView = host.getFragment(index).getView();
                            bottomView.setVisibility(View.VISIBLE);
                            bottomParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
                        }
                        topParams = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                        shadowParams = (ViewGroup.MarginLayoutParams) shadow.getLayoutParams();
                        // Restarting from the current X makes the drag offset begin at 0 instead
                        // of jumping by the slop distance.
                        downX = touchX;
                        shadow.bringToFront();
                        // Posting defers placing the shadow until after this event has been
                        // handled.
                        post(new ShowShadowTask(this));
                        // Returning true takes the gesture: the children get a cancel, and later
                        // events go to onTouchEvent.
                        return true;
                    }
                    break;
                }
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!enabled) {
                return super.onTouchEvent(event);
            }
            int touchX = (int) event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (dragging) {
                        int dx = touchX - downX;
                        if (dx < 0) dx = 0; // 不能往左边滑动。
                        if (bottomView != null) {
                            // The lower view moves from half a width left toward 0 at half the
                            // finger's speed; for example, width 1080 and dx 200 give leftMargin
                            // -440 and rightMargin 440.
                            bottomParams.leftMargin = -(int) (getWidth() * 0.5f - dx * 0.5f);
                            bottomParams.rightMargin = -bottomParams.leftMargin;
                        }
                        if (topView != null) {
                            topParams.leftMargin = dx;
                            topParams.rightMargin = -topParams.leftMargin;
                            // The shadow sits just left of the top view's edge; for example, dx
                            // 200 with a 40 px shadow gives 160.
                            shadowParams.leftMargin = topParams.leftMargin - shadow.getWidth();
                        }
                        container.requestLayout();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (dragging) {
                        dragging = false;
                        // getLeft reflects the margins from the last layout pass.
                        int left = topView.getLeft();
                        // For example, at density 2 a release at left 150 pops the fragment, while
                        // a release at 60 springs back.
                        if (left > closeThreshold) { // 拖动超过阈值，关闭当前 Fragment。
                            EasyFragment front = host.getTopFragment();
                            if (front != null) {
                                // The fragment's own pop count is used, the same count that chose
                                // the lower view at drag start.
                                host.popFragments(front.getPopCount(), true);
                            }
                        } else if (left > 0) { // 未超过阈值，回弹。
                            animateBack();
                        } else { // 没有位移，复原边距并隐藏阴影。
                            if (bottomView != null) {
                                bottomParams.leftMargin = 0;
                                bottomParams.rightMargin = 0;
                                container.requestLayout();
                            }
                            shadow.setVisibility(View.INVISIBLE);
                        }
                        return true;
                    }
                    break;
                }

            }
            return super.onTouchEvent(event);
        }

        public void enable(boolean followsInsets) {
            // Runs only once; later calls change neither the insets flag nor the shadow.
            if (!enabled) {
                enabled = true;
                shadowFollowsInsets = followsInsets;
                // 加左侧的阴影。
                shadow = new ShadowView(getContext());
                // The shadow is 20 dp wide and full height, for example 40 px at density 2.
                MarginLayoutParams params = new MarginLayoutParams((int) (20 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT);
                addView(shadow, params);
                shadow.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Spring-back after a short drag. Each view starts from its current pixel offset, which
         * holds it in place while startTranslate zeroes the margins, and returns to rest. The
         * lower view goes to half a width left, the top view to 0 and the shadow to one shadow
         * width left, after which HideShadowListener hides the shadow.
         */
        private void animateBack() {
            if (bottomView != null) {
                animateTranslate(bottomView, TranslateAnimation.ABSOLUTE, bottomView.getLeft(), TranslateAnimation.RELATIVE_TO_PARENT, -0.5f, null);
            }
            animateTranslate(topView, TranslateAnimation.ABSOLUTE, topView.getLeft(), TranslateAnimation.RELATIVE_TO_PARENT, 0, null);
            animateTranslate(shadow, TranslateAnimation.ABSOLUTE, shadow.getLeft(), TranslateAnimation.ABSOLUTE, -shadow.getWidth(), new HideShadowListener(this));
        }
    }
}
