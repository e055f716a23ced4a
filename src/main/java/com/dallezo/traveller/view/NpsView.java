package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class NpsView extends RadioGroup {

    public NpsView(Context context) {
        super(context);
    }

    public NpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * After the normal layout pass, each visible child gets margins that centre it in width /
     * childCount, using the width inside the padding. With a 100 px share and a 37 px child, the split is 63,
     * giving a left margin of 32 and a right margin of 31.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        int percentAvailable = (r - l) - getPaddingRight() - getPaddingLeft();
        int perChildWidth = (int) (percentAvailable / ((float) childCount));
        for (int c = 0; c < childCount; c++) {

            View child = getChildAt(c);
            if (child.getVisibility() != GONE) {
                RadioGroup.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int factor = child.getMeasuredWidth();
                // centre each child in an equal share of the width
                if (perChildWidth > factor) {
                    int widthMarginSplit = (perChildWidth - child.getMeasuredWidth());
                    lp.leftMargin = (((widthMarginSplit % 2) == 0) ? 0 : 1) + (int)(widthMarginSplit / 2.0f);
                    lp.rightMargin = lp.leftMargin - (((widthMarginSplit % 2) == 0) ? 0 : 1);
                    child.setLayoutParams(lp);
                }
            }
        }
    }
}
