package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text field; forms and dialogs use it for free text input.
 */
public class TTEditText extends AppCompatEditText {

    public TTEditText(Context context) {
        super(context);
    }

    public TTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
