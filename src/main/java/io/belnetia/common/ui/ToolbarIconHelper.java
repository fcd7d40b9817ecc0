/*
 * Adds an icon, and optionally a numeric badge, at the end side of a Toolbar. The constructor
 * inflates the layout without attaching it, sets up the icon and its click handler, gives the
 * layout params end gravity and then adds the view. Badge styling happens only when showBadge is
 * true; without it, setBadgeNumber throws.
 */
package io.belnetia.common.ui;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.crypto.XorDecoder;
import io.fusiond.R;

public class ToolbarIconHelper {
  private Toolbar toolbar;
  private View container;
  private BadgeImageView badgeView;

  public ToolbarIconHelper(Toolbar toolbar, @DrawableRes int iconRes, boolean showBadge, View.OnClickListener onClick) {
    this.toolbar = toolbar;

    // Inflating with the toolbar as parent but without attaching gives Toolbar.LayoutParams, which
    // the cast below relies on.
    container = LayoutInflater.from(this.toolbar.getContext())
        .inflate(R.layout.easyframent_layout_toolbar_icon, toolbar, false);

    final ImageView iconView = (ImageView) container.findViewById(R.id.iv_icon);
    iconView.setImageResource(iconRes);
    iconView.setOnClickListener(onClick);
    iconView.setVisibility(View.VISIBLE);

    final Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) container.getLayoutParams();
    layoutParams.gravity = Gravity.END;

    toolbar.addView(container);

    if (showBadge) {
      badgeView = (BadgeImageView) container.findViewById(R.id.iv_badge);
      badgeView.setBadgeColor(this.toolbar.getContext()
          .getResources()
          .getColor(R.color.colorPrimary));
      // Sizes are converted from dp with system density: 4dp at density 2.0 gives 8.5, which the
      // int cast truncates to 8.
      badgeView.setStrokeWidth((int) dpToPx(1));
      badgeView.setStrokeColor(0xFFFFFFFF);
      badgeView.setBadgeDrawablePadding((int) dpToPx(4));
    }
  }

  public void setBadgeNumber(int number) {
    if (badgeView != null) {
      badgeView.setBadgeNumber(number);
    } else {
      throw new IllegalStateException(XorDecoder.decode(new byte[] { }, ""));
    }
  }

  private static float dpToPx(float dpValue) {
    final float scale = Resources.getSystem().getDisplayMetrics().density;
    return (dpValue * scale + 0.5F);
  }

  /**
   * Hides or shows the icon and the badge together, since both live in the container.
   */
  public void setVisibility(int visibility) {
    container.setVisibility(visibility);
  }
}
