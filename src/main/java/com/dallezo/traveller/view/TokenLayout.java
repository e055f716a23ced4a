/*
 * Row layout that shows a close icon at the end of its child TextView with id android.R.id.text1
 * while selected, and removes it when deselected.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;

public class TokenLayout extends LinearLayout {
    public TokenLayout(Context context) {
        super(context);
    }

    public TokenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The layout must contain a TextView with id android.R.id.text1; without one, this lookup
        // yields null and the next call fails.
        TextView textView = (TextView) findViewById(android.R.id.text1);
        if (selected) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
