/*
 * A horizontal scroll view that, during a drag within 10px of either end, allows its parent to
 * intercept touches again.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Lets the parent intercept move gestures again once scrolled to either edge
 */
public class HorizontalPagerScrollView extends HorizontalScrollView {

    public HorizontalPagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            if(getParent() != null){
                // Example: width 400, child width 1000 and scrollX 595 give 995 >= 990, so the
                // right edge counts as reached. Assumes exactly one child at index 0.
                if((getWidth() + getScrollX() >= (getChildAt(0).getWidth() - 10)) ||
                        getScrollX() <= 10){
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
