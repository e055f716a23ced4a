/*
 * Thin subclass of the support library's auto-complete text view that adds nothing of its own: its
 * three constructors pass context, attributes and default style straight through, so it acts as
 * the parent does.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

/**
 * The app's text field with suggestions (phone numbers, e-mail addresses).
 */
public class TTAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public TTAutoCompleteEditText(Context context) {
        super(context);
    }

    public TTAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
