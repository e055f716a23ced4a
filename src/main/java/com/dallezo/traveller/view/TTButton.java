package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button; screens, dialogs and question views use it for their actions and options.
 */
public class TTButton extends AppCompatButton {

    public TTButton(Context context) {
        super(context);
    }

    public TTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
