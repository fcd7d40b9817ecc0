/*
 * A RecyclerView that caps its height at the android:maxHeight attribute: the constructor reads
 * the value once, and onMeasure swaps the parent's height spec for an AT_MOST spec of that size
 * whenever the value is positive.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaxHeightRecyclerView extends RecyclerView {

    private static final int[] ATTRS = new int[] { android.R.attr.maxHeight };

    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs ){
        TypedArray arr = context.obtainStyledAttributes(attrs, ATTRS);
        // Defaults to 0 when the attribute is absent, which leaves measuring unchanged.
        maxHeight = arr.getDimensionPixelOffset(0, 0);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int heightMode = MeasureSpec.AT_MOST;
        int calcHeight = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
        // For example, maxHeight 300px gives AT_MOST 300: content may be shorter but never taller,
        // and the parent's own height spec is then ignored.
        int newHeight = maxHeight > 0 ? calcHeight : heightSpec;

        super.onMeasure(widthSpec, newHeight);
    }
}
