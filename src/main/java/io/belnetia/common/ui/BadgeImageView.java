/*
 * Shows a number badge as the view's image: each constructor builds a BadgeDrawable through its
 * builder and installs it with setImageDrawable, and the public setters forward color, padding,
 * stroke and text settings to that one shared drawable. setBadgeNumber also shows or hides the
 * whole view depending on whether the count is positive.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.crypto.XorDecoder;

public class BadgeImageView extends AppCompatImageView {

    /**
     * Assigned by initBadge, which all three constructors call before any setter can run.
     */
    private BadgeDrawable badgeDrawable;

    public BadgeImageView(Context context) {
        super(context);
        initBadge();
    }

    public BadgeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBadge();
    }

    public BadgeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge();
    }

    private void initBadge() {
        BadgeDrawable.Builder builder = new BadgeDrawable.Builder();
        builder.setStyle(1);
        badgeDrawable = builder.build();
        setImageDrawable(badgeDrawable);
    }

    public void setBadgeColor(int color) {
        badgeDrawable.setBackgroundColor(color);
    }

    public void setBadgeDrawablePadding(int padding) {
        // The same padding goes to all four sides, and the final argument is passed as zero.
        badgeDrawable.setSpacing(padding, padding, padding, padding, 0f);
    }

    public void setBadgeNumber(int number) {
        if (badgeDrawable == null) {
            throw new IllegalStateException(XorDecoder.decode(new byte[] {}, ""));
        }

        // A zero or negative count hides the view with GONE, so it also takes no layout space; for
        // example 3 shows the view and 0 hides it.
        if (number > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        badgeDrawable.setNumber(number);
        // Asks the drawable to redraw so the new number appears.
        badgeDrawable.invalidateSelf();
    }

    public void setStrokeColor(int color) {
        badgeDrawable.setStrokeColor(color);
    }

    public void setStrokeWidth(int width) {
        badgeDrawable.setStrokeWidth(width);
    }

    public void setTextColor(int color) {
        badgeDrawable.setTextColor(color);
    }
}
