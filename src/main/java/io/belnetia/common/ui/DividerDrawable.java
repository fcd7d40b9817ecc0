/*
 * Fills its whole bounds with one light grey paint and reports the divider height dimension as
 * both its intrinsic height and width.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;

public class DividerDrawable extends Drawable {
  private final int height;
  private final Paint paint;

  public DividerDrawable(@NonNull Context context) {
    final Resources resources = context.getResources();

    height = resources.getDimensionPixelSize(R.dimen.divider_height);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(0xffeeeeee);
  }

  @Override
  public final void draw(@NonNull Canvas canvas) {
    canvas.drawRect(getBounds(), paint);
  }

  @Override
  public final int getIntrinsicHeight() {
    return height;
  }

  @Override
  public final int getIntrinsicWidth() {
    // Returns the height here too, so the intrinsic size is a square of the divider's thickness.
    return height;
  }

  @Override
  public final void setAlpha(int alpha) {
    // Alpha and colour filter go to the single paint, which is all this drawable draws.
    paint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(@Nullable ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
