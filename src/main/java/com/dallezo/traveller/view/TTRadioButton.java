/*
 * Subclass of the support library's radio button with no behaviour of its own; each constructor
 * only forwards its arguments, so it acts as the parent does.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * The app's radio button; dialog option lists use it.
 */
public class TTRadioButton extends AppCompatRadioButton {

    public TTRadioButton(Context context) {
        super(context);
    }

    public TTRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
