/*
 * Builds a text view whose background and text color follow the pressed or selected state, all
 * taken from styled attributes. initAttributes reads the values, then fills the shared
 * StateListDrawable: addStateBackground adds the highlight entry first and addDefaultState adds
 * the empty-state entry last, because a StateListDrawable uses the first entry that matches and
 * the empty state matches anything. Both shapes get their corners and edge insets from
 * applyCornerRadii and applyInsets, which read the cornerRadius and strokeWidth fields set
 * earlier. An optional bitmap, from the attributes or from setTextDrawable, is shown as an image
 * span in the text.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import app.crypto.XorDecoder;
import io.belnetia.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Background shape for the default state; setSolidColor recolors it and installs it on its
     * own, replacing the state list.
     */
    private GradientDrawable normalDrawable;
    /**
     * Stroke width in pixels, read before either shape is built; applyInsets also uses it as the
     * inset size.
     */
    private int strokeWidth;
    private GradientDrawable selectedDrawable;
    private StateListDrawable stateDrawable;
    /**
     * Uniform corner radius; when non-zero it overrides the four per-corner radii in
     * applyCornerRadii.
     */
    private int cornerRadius;

    public CustomTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Values are read by fixed index into the customTextView styleable. Colors and sizes
        // default to 0, and later checks treat 0 as unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customTextView);
        int strokeColor = a.getColor(15, 0);
        cornerRadius = a.getDimensionPixelSize(11, 0);
        int cornerRadiusTopLeft =
                a.getDimensionPixelSize(3, 0);
        int cornerRadiusBottomLeft =
                a.getDimensionPixelSize(2, 0);
        int cornerRadiusTopRight =
                a.getDimensionPixelSize(13, 0);
        int cornerRadiusBottomRight =
                a.getDimensionPixelSize(12, 0);
        strokeWidth = a.getDimensionPixelSize(16, 0);
        int textNormalColor = a.getColor(9, 0);
        int textSelectedColor = a.getColor(14, 0);
        int fillColor = a.getColor(8, 0);
        int selectedFillColor = a.getColor(10, 0);
        boolean selectedOnly = a.getBoolean(1, false);
        boolean insetLeft = a.getBoolean(5, false);
        boolean insetRight = a.getBoolean(6, false);
        boolean insetTop = a.getBoolean(7, false);
        boolean insetBottom = a.getBoolean(4, false);
        Drawable drawable = a.getDrawable(0);
        // The TypedArray is released once every value has been copied into a local; it must not be
        // read after this call.
        a.recycle();

        stateDrawable = new StateListDrawable();
        normalDrawable = new GradientDrawable();
        selectedDrawable = new GradientDrawable();

        // Must run before addDefaultState so the pressed or selected entry comes ahead of the
        // empty-state entry; with the calls reversed, the catch-all default would match first and
        // the highlight would never show.
        addStateBackground(
                cornerRadiusTopLeft,
                cornerRadiusBottomLeft,
                cornerRadiusBottomRight,
                cornerRadiusTopRight,
                strokeColor,
                selectedFillColor,
                insetLeft,
                insetRight,
                insetTop,
                insetBottom,
                selectedOnly);

        addDefaultState(
                cornerRadiusTopLeft,
                cornerRadiusBottomLeft,
                cornerRadiusBottomRight,
                cornerRadiusTopRight,
                strokeColor,
                fillColor,
                insetLeft,
                insetRight,
                insetTop,
                insetBottom);

        setBackgroundDrawable(stateDrawable);

        if (drawable != null) {
            // The cast expects a bitmap drawable; any other drawable type throws
            // ClassCastException here.
            BitmapDrawable textDrawable = (BitmapDrawable) drawable;
            ImageSpan span =
                    new ImageSpan(
                            getContext(), textDrawable.getBitmap());
            String key = XorDecoder.decode(new byte[] {}, "");
            SpannableString imageSpan =
                    new SpannableString(
                            XorDecoder.decode(new byte[] {}, ""));
            // The image replaces the first key.length() characters of the decoded text.
            imageSpan.setSpan(span, 0, (key).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(imageSpan);
        }

        // A text color list is set, and the view made clickable, only when both colors are
        // non-zero; a color of 0, fully transparent black, counts as unset.
        if (textNormalColor != 0 && textSelectedColor != 0) {
            setClickable(true);
            ColorStateList colorStateList;

            // In selected-only mode the text changes color only when selected; otherwise pressed
            // also uses the selected color. Entries are tried in order, so the empty state set
            // comes last as the fallback.
            if (selectedOnly) {
                int[][] states = new int[2][1];
                states[0] = new int[] {android.R.attr.state_selected};
                states[1] = new int[] {};

                int[] colors = new int[] {textSelectedColor, textNormalColor};
                colorStateList = new ColorStateList(states, colors);
            } else {
                int[][] states = new int[3][1];
                states[0] = new int[] {android.R.attr.state_selected};
                states[1] = new int[] {android.R.attr.state_pressed};
                states[2] = new int[] {};

                int[] colors = new int[] {textSelectedColor, textSelectedColor, textNormalColor};
                colorStateList = new ColorStateList(states, colors);
            }
            setTextColor(colorStateList);
        } else {
            setClickable(false);
        }
    }

    /**
     * After this call the background is the plain default shape, so the pressed or selected
     * background no longer applies.
     */
    public void setSolidColor(int solidColor) {
        normalDrawable.setColor(solidColor);
        setBackgroundDrawable(normalDrawable);
    }

    /**
     * An id of 0 is ignored and the current text stays; any non-zero id must resolve to a
     * BitmapDrawable or the cast throws.
     */
    public void setTextDrawable(int id) {
        if (id != 0) {
            BitmapDrawable textDrawable = (BitmapDrawable) getResources().getDrawable(id);
            ImageSpan span =
                    new ImageSpan(
                            getContext(), textDrawable.getBitmap());
            String key = XorDecoder.decode(new byte[] {}, "");
            SpannableString imageSpan =
                    new SpannableString(
                            XorDecoder.decode(new byte[] {}, ""));
            imageSpan.setSpan(span, 0, (key).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(imageSpan);
        }
    }

    private void addDefaultState(
            int cornerRadiusTopLeft,
            int cornerRadiusBottomLeft,
            int cornerRadiusBottomRight,
            int cornerRadiusTopRight,
            int strokeColor,
            int normalFillColor,
            boolean insetLeft,
            boolean insetRight,
            boolean insetTop,
            boolean insetBottom) {

        normalDrawable.setColor(normalFillColor);
        normalDrawable.setStroke(strokeWidth, strokeColor);
        applyCornerRadii(
                normalDrawable,
                cornerRadiusTopLeft,
                cornerRadiusBottomLeft,
                cornerRadiusBottomRight,
                cornerRadiusTopRight);

        // Wrapped in a one-layer LayerDrawable so applyInsets can offset layer 0 by the stroke
        // width.
        LayerDrawable normalLayerDrawable = new LayerDrawable(new Drawable[] {normalDrawable});
        applyInsets(normalLayerDrawable, 0, insetLeft, insetRight, insetTop, insetBottom);

        // An empty state array matches every state, so this entry is the fallback when nothing
        // earlier matches.
        stateDrawable.addState(new int[] {}, normalLayerDrawable);
    }

    private void addStateBackground(
            int cornerRadiusTopLeft,
            int cornerRadiusBottomLeft,
            int cornerRadiusBottomRight,
            int cornerRadiusTopRight,
            int strokeColor,
            int selectedFillColor,
            boolean insetLeft,
            boolean insetRight,
            boolean insetTop,
            boolean insetBottom,
            boolean selectedOnly) {

        // A selected fill of 0 adds no highlight entry, leaving only the default background for
        // every state.
        if (selectedFillColor != 0) {
            selectedDrawable.setColor(selectedFillColor);
            selectedDrawable.setStroke(strokeWidth, strokeColor);
            applyCornerRadii(
                    selectedDrawable,
                    cornerRadiusTopLeft,
                    cornerRadiusBottomLeft,
                    cornerRadiusBottomRight,
                    cornerRadiusTopRight);

            LayerDrawable selectedLayerDrawable =
                    new LayerDrawable(new Drawable[] {selectedDrawable});
            applyInsets(selectedLayerDrawable, 0, insetLeft, insetRight, insetTop, insetBottom);

            // selectedOnly decides whether the highlight shows when selected or when pressed; the
            // entry is added for one state, not both.
            if (selectedOnly) {
                stateDrawable.addState(new int[] {android.R.attr.state_selected}, selectedLayerDrawable);
            } else {
                stateDrawable.addState(new int[] {android.R.attr.state_pressed}, selectedLayerDrawable);
            }
        }
    }

    private void applyCornerRadii(
            GradientDrawable drawable,
            int topLeft,
            int bottomLeft,
            int bottomRight,
            int topRight) {
        // A non-zero uniform radius wins; otherwise the per-corner radii apply only if at least
        // one is non-zero, and when all are zero the shape keeps its default corners.
        if (cornerRadius != 0) {
            drawable.setCornerRadius(cornerRadius);
        } else if (topLeft != 0 || bottomLeft != 0 || topRight != 0 || bottomRight != 0) {
            // GradientDrawable takes eight values, an x and a y radius per corner, in the order
            // top-left, top-right, bottom-right, bottom-left; each corner uses its value for both.
            // For example, topLeft 8 with the rest 0 gives {8,8,0,0,0,0,0,0}.
            drawable.setCornerRadii(
                    new float[] {
                        topLeft, topLeft,
                        topRight, topRight,
                        bottomRight, bottomRight,
                        bottomLeft, bottomLeft
                    });
        }
    }

    private void applyInsets(
            LayerDrawable drawable,
            int index,
            boolean left,
            boolean right,
            boolean top,
            boolean bottom) {
        // A flagged side gets a negative inset equal to the stroke width, which pushes that edge
        // of the layer past the drawable's bounds so its stroke lies outside them; for example,
        // strokeWidth 2 with only left set gives left -2 and the other sides 0.
        int l = left ? -strokeWidth : 0;
        int r = right ? -strokeWidth : 0;
        int t = top ? -strokeWidth : 0;
        int b = bottom ? -strokeWidth : 0;

        // setLayerInset takes left, top, right, bottom, so t is passed before r.
        drawable.setLayerInset(index, l, t, r, b);
    }
}
