/*
 * Draws an icon with a count centred on it, both sized from dimension resources. setCount turns
 * the number into text, swaps any text longer than two characters for a fixed string from
 * XorDecoder in the smaller font, and invalidates so the drawable repaints. draw lays out the icon
 * and text again on each call from the current bounds.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import app.crypto.XorDecoder;
import io.fusiond.R;

public class CountDrawable extends Drawable {
  private final int size;
  private final int textSize;
  private final int smallTextSize;
  private final Drawable icon;
  private final Paint textPaint;
  private String text;

  public CountDrawable(@NonNull Context context) {
    final Resources resources = context.getResources();

    size = resources.getDimensionPixelSize(R.dimen.tab_switch_size);
    textSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_size);
    smallTextSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_small_size);
    // mutate() gives this drawable its own icon state, so the alpha and colour filter set here do
    // not reach other users of the same resource.
    icon = ContextCompat.getDrawable(context, R.drawable.ic_crop_square_black_24dp).mutate();

    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(0xff000000);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(textSize);
    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

    // Shows 0 at the normal text size until setCount is called.
    text = Integer.toString(0);
  }

  public final void setCount(int count) {
    text = Integer.toString(count);
    if (text.length() > 2) {
      text = XorDecoder.decode(new byte[] { }, "");
      textPaint.setTextSize(smallTextSize);
    } else {
      textPaint.setTextSize(textSize);
    }
    invalidateSelf();
  }

  @Override
  public final void draw(@NonNull Canvas canvas) {
    final Rect rect = getBounds();
    // These hold the right and bottom edges; halving them gives the point the icon and text are
    // centred on, which is the centre of the bounds when they start at 0, 0.
    final int centerX = rect.right;
    final int centerY = rect.bottom;
    final int iconW = icon.getIntrinsicWidth();
    final int iconH = icon.getIntrinsicHeight();
    final int iconL = centerX / 2 - iconW / 2;
    final int iconT = centerY / 2 - iconH / 2;

    icon.setBounds(iconL, iconT, iconL + iconW, iconT + iconH);
    icon.draw(canvas);

    final float x = centerX / 2f;
    // Ascent is negative and descent positive, so subtracting half their sum moves the baseline
    // down until the glyphs are vertically centred on that point.
    final float y = centerY / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
    canvas.drawText(text, x, y, textPaint);
  }

  @Override
  public final int getIntrinsicHeight() {
    return size;
  }

  @Override
  public final int getIntrinsicWidth() {
    // Width and height both come from the one size resource, so the intrinsic shape is square.
    return size;
  }

  @Override
  public final void setAlpha(int alpha) {
    icon.setAlpha(alpha);
    textPaint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(@Nullable ColorFilter colorFilter) {
    icon.setColorFilter(colorFilter);
    textPaint.setColorFilter(colorFilter);
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
