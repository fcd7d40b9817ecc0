/*
 * An autocomplete field that filters even with empty text and shows suggestions on focus and on a
 * plain tap. Taps on the left or right compound drawable go to one listener, with index 0 or 2,
 * and do not reach the text field.
 */
package io.belnetia.mvvm.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.fusiond.R;

public class SearchView extends AppCompatAutoCompleteTextView {
    public SearchView(Context context) {
        super(context);
    }
    
    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SearchView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // This constructor passes R.attr.autoCompleteTextViewStyle instead of the defStyleAttr it
        // receives.
        super(context, attributeSet, R.attr.autoCompleteTextViewStyle);
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getFilter() != null) {
            // Filtering the current text on focus loads suggestions before any typing. getFilter
            // is null when no adapter is set, so nothing runs then.
            performFiltering(getText(), 0);
        }
    }
    
    @Override
    public boolean enoughToFilter() {
        // The threshold check always passes, so empty text also filters.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only down and up are hit-tested; moves and cancels go straight to the superclass.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            // left
            Drawable drawableLeft = getCompoundDrawables()[0];
            // The left hit area ends at the left padding plus the drawable's width; for example,
            // padding 16 and width 48 cover x below 64.
            if (drawableLeft != null &&
                event.getX() < (getPaddingLeft() + drawableLeft.getIntrinsicWidth())) {
                
                // A left tap also goes to rightDrawableListener, told apart only by index 0. The
                // down event is consumed so that the up event arrives.
                if (event.getAction() == MotionEvent.ACTION_UP && rightDrawableListener != null) {
                    rightDrawableListener.onClick(this, 0);
                }
                // Returning true on both down and up keeps the touch from the superclass, so the
                // cursor does not move and no dropdown opens.
                return true;
            }
            // right
            Drawable drawableRight = getCompoundDrawables()[2]; // 假设图标画在右侧
            if (drawableRight != null &&
                event.getX() > (getWidth() - getPaddingRight() - drawableRight.getIntrinsicWidth())) {
                
                if (event.getAction() == MotionEvent.ACTION_UP && rightDrawableListener != null) {
                    rightDrawableListener.onClick(this, 2);
                }
                return true;
            }
            // origin
            if (event.getAction() == MotionEvent.ACTION_UP && getFilter() != null && !isPopupShowing()) {
                showDropDown();
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * May be null; every call site checks before calling it.
     */
    private OnRightDrawableClickListener rightDrawableListener;
    
    public void setOnRightDrawableClickListener(OnRightDrawableClickListener listener) {
        rightDrawableListener = listener;
    }
    
    //左右两侧图标的点击回调接口
    public interface OnRightDrawableClickListener {
        /**
         * drawableIndex matches the getCompoundDrawables index: 0 for left, 2 for right.
         */
        void onClick(View view, int drawableIndex);
    }
}
