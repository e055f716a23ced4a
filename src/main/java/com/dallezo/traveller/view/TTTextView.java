package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view; screens and layouts use it where they show text.
 */
public class TTTextView extends AppCompatTextView {

    public TTTextView(Context context) {
        super(context);
    }

    public TTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
