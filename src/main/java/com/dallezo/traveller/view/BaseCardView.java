/*
 * CardView base whose three constructors pass their arguments, or null and 0, to CardView and then
 * call initAttributes, a hook for subclasses that does nothing here.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class BaseCardView extends CardView {

    public BaseCardView(Context context) {
        super(context, null, 0);
        initAttributes(context, null, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initAttributes(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own field
     * initializers have run.
     */
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

    }
}
