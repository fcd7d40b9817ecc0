/*
 * Keeps a stack of fragments inside one container that fills the activity, and drives push and pop
 * with optional animations. Each fragment is tracked by a number in an index list, and that number
 * becomes its tag. Push and pop requests are dropped while animating is set. Real fragment
 * transactions go through runWhenIdle, which queues them after saveState and replays them in
 * flushPending. Pop picks its animation from the swipe-back controller, the top fragment itself or
 * the FragmentAnimator, and otherwise calls the exit and enter callbacks directly. saveState
 * stores the index list and container id, which restoreState and the constructor read back.
 */
package cn.uc.android.lib.easyfragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import cn.uc.android.lib.easyfragment.thread.Scheduler;
import cn.uc.android.lib.easyfragment.transition.FragmentAnimator;
import cn.uc.android.library.easylog.Logger;

public class FragmentStack {
	private static final String EXTRA_FRAGMENT_LIST = "_easy_fragment_id_list";
	private static final String EXTRA_CONTAINER_ID = "_easy_fragment_container_id";

	/**
	 * Index values of the stacked fragments, bottom first. Each value v maps to the tag tagFor(v),
	 * and the whole list is saved and restored as one Serializable.
	 */
	ArrayList<Integer> fragmentIndices = new ArrayList<>();
    FragmentActivity activity;
	SwipeBackController controller;

    FragmentAnimator animator;

    private ViewGroup container;

	private View overlay;

    /**
     * While true, pushFragment and popFragments return without doing anything, so requests are
     * dropped, not queued. popFragments sets it from its animated flag, and doPushFragment reads
     * it to choose a task.
     */
    boolean animating;

    /**
     * True from saveState until flushPending. While true, runWhenIdle queues actions in
     * pendingActions instead of running them.
     */
    private boolean deferring;

    private List<Runnable> pendingActions = new ArrayList<>();

	FragmentStack(@NonNull FragmentActivity activity, @Nullable Bundle savedInstanceState) {
		this.activity = activity;
        // Stays -1 when there is no saved state. Otherwise it is the id stored by saveState, and
        // createContainer gets it so the new container can carry the id that earlier fragments
        // were added to.
        int containerId = -1;
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt(EXTRA_CONTAINER_ID, -1);
        }
        controller = new SwipeBackController(this);
        container = controller.createContainer(activity, containerId);
 		activity.setContentView(container);
		// Must come after the container exists, since the overlay is added into it.
		createOverlay();
    }

    private void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAfterTransition();
        } else {
            activity.finish();
        }
    }

    /**
     * Returns one more than the last value in the list, or 0 when the list is empty. For example,
     * [0,1,2] gives 3, so the new tag differs from the current top's tag.
     */
    private int nextIndex() {
		if (fragmentIndices.size() == 0) {
			return 0;
		}
		return fragmentIndices.get(fragmentIndices.size() - 1) + 1;
	}

	/**
	 * Called after the new index is appended, so position size-2 is the fragment just below the
	 * new top. Returns null when the stack held only the new entry.
	 */
	private EasyFragment getPreviousFragment() {
		return getFragment(fragmentIndices.size() - 2);
	}

    /**
     * Builds a full-size, transparent, clickable view. Because it is clickable it consumes
     * touches, so views beneath it in the container do not receive them. Push and pop raise it
     * before the views they show.
     */
    private void createOverlay() {
        overlay = new View(activity);
        overlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setClickable(true);
        container.addView(overlay);
    }

	void flushPending() {
	    // Cleared before the queue runs, so any runWhenIdle call made by a queued action runs
	    // directly instead of being appended to the list being iterated. The list is emptied
	    // afterwards.
	    deferring = false;
		if (pendingActions.size() > 0) {
			for (Runnable runnable : pendingActions) {
				runnable.run();
			}
			pendingActions.clear();
		}
	}

	public void onBackPressed() {
		onBack();
	}

	/**
	 * Returns the tag for a stack position, or null when the position is out of range.
	 */
	private String tagAt(int index) {
		if (index >= 0 && index < fragmentIndices.size()) {
            return tagFor(fragmentIndices.get(index));
        }
		return null;
	}

	public void pop(boolean animated) {
	    popFragments(1, animated, FragmentAnimator.Direction.FROM_LEFT);
	}

	public EasyFragment getTopFragment() {
		if (fragmentIndices.size() == 0) {
			return null;
		} else {
			return findFragment(tagFor(fragmentIndices.get(fragmentIndices.size() - 1)));
		}
	}

	void onBack() {
		// The top fragment gets the first chance: if its onBackPressed returns true, the press is
		// consumed. Otherwise an animated single pop runs, which finishes the activity when
		// exactly one fragment remains.
		EasyFragment topFragment = getTopFragment();
		if (topFragment != null && topFragment.onBackPressed()) {
			return;
		}

		pop(true);
	}

	public int getFragmentCount() {
		return fragmentIndices.size();
	}

	private static String tagFor(int index) {
		return "_easy_fragment_" + index;
	}

	public void setSwipeDuration(int duration) {
        controller.setDuration(duration);
    }

    public int getAnimationDuration() {
        // The swipe-back duration wins when swipe is enabled, then the animator's duration, and
        // otherwise 0.
        if (controller.isSwipeEnabled()) {
            return controller.getDuration();
        }
        if (animator != null) {
            return animator.getDuration();
        }
        return 0;
    }

    public void pushFragment(EasyFragment fragment, boolean animated) {
        pushFragment(fragment, animated, FragmentAnimator.Direction.FROM_RIGHT);
	}

	void saveState(Bundle savedInstanceState) {
        savedInstanceState.putInt(EXTRA_CONTAINER_ID, container.getId());
		savedInstanceState.putSerializable(EXTRA_FRAGMENT_LIST, fragmentIndices);
        // From here on, transactions are queued until flushPending is called.
        deferring = true;
	}

	public void pushFragment(EasyFragment fragment, boolean animated, FragmentAnimator.Direction direction) {
        // During an animation the push is dropped with a warning. Otherwise it is wrapped in
        // PushTransitionTask and runs now, or later in flushPending.
        if (animating) {
            Logger.warn("pushFragment: still animating, push action ignored");
            return;
        }
        runWhenIdle(new PushTransitionTask(this, animated, fragment, direction));
	}

    void doPushFragment(EasyFragment fragment, FragmentAnimator.Direction direction) {
        // The overlay is raised above the existing fragment views before the new fragment is
        // added.
        overlay.bringToFront();
        // Add the fragment with a TAG
        int index = nextIndex();
        // The index is recorded before the transaction, so getPreviousFragment below sees the new
        // entry as the top.
        fragmentIndices.add(index);
        Logger.debug("pushFragment: mFragmentIndex=%d, %s", index, fragment);
        String tag = tagFor(index);
        // The same tag names both the fragment and its back-stack entry. commitAllowingStateLoss
        // lets the commit proceed even after the activity state has been saved.
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();

        EasyFragment fromFragment = getPreviousFragment();
        // A set animating flag selects the animated PushFragmentTask, otherwise SwitchFragmentTask
        // is used. Both are posted through Scheduler rather than run inline.
        if (animating) {
            Scheduler.post(new PushFragmentTask(this, fromFragment, fragment, direction));
        } else {
            Scheduler.post(new SwitchFragmentTask(this, fromFragment, fragment));
        }
    }

    public void popFragments(int count, boolean animated) {
        popFragments(count, animated, FragmentAnimator.Direction.FROM_LEFT);
    }

    public void popFragments(int count, boolean animated, FragmentAnimator.Direction direction) {
        if (animating) {
            Logger.warn("popFragments: still animating, pop action ignored");
            // still animating, do nothing
            return;
        }

        int size = fragmentIndices.size();
		Logger.debug("popFragments: count=%d, stack=%d", count, size);
        // Counts outside 1..size are ignored. With a single fragment on the stack (size 1, count
        // 1) the activity is finished instead.
        if (count <= 0 || count > size) {
            return;
		}
		if (size <= 1) {
			finishActivity();
			return;
		}

        // Finds the fragment that will be on top afterwards. For example, size 4 and count 2 give
        // position 1.
        String targetTag = tagAt(size - count - 1);
        EasyFragment targetFragment = findFragment(targetTag);
		EasyFragment topFragment = getTopFragment();
		// The pop is refused if either fragment cannot be found or if the top fragment vetoes it
		// through canPop.
		if (topFragment == null || targetFragment == null || !topFragment.canPop()) {
		    Logger.debug("pop action ignored: %s, %s", topFragment, targetFragment);
            return;
        }

        Logger.debug("popFragments: count=%d, stack=%d, %s", count, size, topFragment);
        View targetView = targetFragment.getView();
        View topView = topFragment.getView();
        // Raising them in this order leaves the top view above the target, and both above the
        // overlay.
        overlay.bringToFront();
        targetView.bringToFront();
        topView.bringToFront();

        // The flag follows the request and is set before any animation starts.
        animating = animated;
        if (animated) {
            Animation.AnimationListener listener = new PopAnimationListener(this, topFragment, targetFragment, targetTag, count);
            // Choices are tried in this order. A swipe already in progress (top view shifted
            // right) continues its slide. Next comes the fragment's own pop animation, if it runs
            // one, then a swipe-style slide, then the animator. With none of these, the pop falls
            // through to the immediate path below.
            if (controller.isSwipeEnabled() && topView.getLeft() > 0) {
                controller.animateSlide(topView, targetView, direction, listener, false);
            } else if (topFragment.runPopAnimation(topView, targetView, listener)) {
                // the fragment runs its own pop animation
            } else if (controller.isSwipeEnabled()) {
                controller.animateSlide(topView, targetView, direction, listener, true);
            } else if (animator != null) {
                animator.animatePop(topView, targetView, direction, listener);
            } else {
                animated = false;
            }
        }
        // The immediate path runs the top fragment's exit callbacks, then the back-stack pop, then
        // the target's enter callbacks.
        if (!animated) {
            topFragment.onExitStart();
            topFragment.onExitEnd();

            doPopBackStack(targetTag, count);
            targetFragment.onEnterStart();
            targetFragment.onEnterEnd();
        }
	}

    /**
     * Routed through runWhenIdle, so a pop requested after saveState is queued rather than run.
     */
    void doPopBackStack(String tag, int count) {
        runWhenIdle(new PopBackStackTask(this, tag, count));
    }

    private EasyFragment findFragment(String tag) {
        return (EasyFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    // While the state is saved, actions are queued and run later in flushPending()
    private void runWhenIdle(Runnable runnable) {
        if (deferring) {
            pendingActions.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Position 0 is the bottom of the stack. Returns null when the position is out of range or no
     * fragment has that tag.
     */
    public EasyFragment getFragment(int index) {
        if (index >= 0 && index < fragmentIndices.size()) {
            return findFragment(tagFor(fragmentIndices.get(index)));
        }
        return null;
	}

	public void popToFragment(Class<? extends EasyFragment> targetClazz, boolean inclusive, boolean animated) {
        popToFragment(targetClazz, inclusive, animated, FragmentAnimator.Direction.FROM_LEFT);
    }

	/**
	 * Walks from top to bottom and stops at the first fragment whose class is exactly targetClazz,
	 * so subclasses do not match. It pops size - index entries, one fewer when not inclusive. For
	 * example, size 5 with a match at position 2 pops 3, or 2 to leave the match on top. With no
	 * match nothing happens, and likewise for a non-inclusive match at the top.
	 */
	public void popToFragment(Class<? extends EasyFragment> targetClazz, boolean inclusive, boolean animated, FragmentAnimator.Direction direction) {
	    int size = fragmentIndices.size();
        for (ListIterator<Integer> iter = fragmentIndices.listIterator(fragmentIndices.size()); iter.hasPrevious();) {
            // previousIndex is read before previous() moves the cursor, so it is the position of
            // the element returned next.
            final int index = iter.previousIndex();
            EasyFragment fragment = findFragment(tagFor(iter.previous()));
            if (fragment.getClass() != targetClazz) {
                continue;
            }
            int numToPop = size - index;
            if (!inclusive) {
                numToPop -= 1;
            }
            if (numToPop > 0) {
                popFragments(numToPop, animated, direction);
            }
            break;
        }
    }

	public void enableSwipeBack() {
		enableSwipeBack(false);
	}

	public void enableSwipeBack(boolean shadowFollowsInsets) {
	    controller.enableSwipeBack(shadowFollowsInsets);
    }

    void restoreState(Bundle savedInstanceState) {
        // The index list is replaced only when the bundle holds one. The container id is read by
        // the constructor instead.
        ArrayList<Integer> list = (ArrayList<Integer>) savedInstanceState.getSerializable(EXTRA_FRAGMENT_LIST);
        if (list != null) {
            fragmentIndices = list;
        }
    }

    /**
     * Turns swipe-back on.
     */
    public void initialize() {
        enableSwipeBack(false);
    }

    public void applyDefaults() {
    }

    public void setTransitionDuration(int duration) {
        // Only the swipe controller's duration is set; the animator's own duration is left
        // unchanged.
        setSwipeDuration(duration);
    }

    public void popTo(Class<? extends EasyFragment> targetClazz, boolean inclusive, boolean animated) {
        popToFragment(targetClazz, inclusive, animated);
    }

    public void setAnimator(FragmentAnimator animator) {
        this.animator = animator;
    }
}
