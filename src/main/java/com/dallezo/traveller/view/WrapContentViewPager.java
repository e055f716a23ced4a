/*
 * ViewPager that sizes its height from a child. onMeasure measures the child at measureChildIndex
 * with the parent's width and no height limit, then passes that height to ViewPager as an exact
 * spec.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height wraps the height of its first child.
 */
public class WrapContentViewPager extends ViewPager {
    private int measureChildIndex = 0;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // With no child yet, or if measuring throws, the original height spec is used
            // unchanged.
            View view = getChildAt(measureChildIndex);
            if (view != null) {
                view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int h = view.getMeasuredHeight();
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
