/*
 * Moves a LinearLayout inside a CoordinatorLayout in step with an AppBarLayout: the app bar's
 * first observed top becomes a base, and each later change shifts the child by how far the bar has
 * moved from it.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    /**
     * -1 means no base has been captured yet; it is set once, on the first change callback.
     */
    private int baseTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(
            CoordinatorLayout parent, final LinearLayout child, View dependency) {

        if (baseTop == -1) {
            baseTop = dependency.getTop();
        }

        //  The translation follows the change in the AppBarLayout's position.
        child.setTranslationY(baseTop - dependency.getTop());

        return true;
    }
}
