/*
 * Number stepper: inflates increment and decrement buttons around an editable field, and each
 * click steps the field's number by one. The field holds the current number; value is only the
 * start and the fallback for empty or unparsed text. A step is skipped only when the current
 * number equals min or max exactly.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dallezo.traveller.utils.Convert;

import com.dallezo.traveller.R;

public class QuantityView extends FrameLayout implements View.OnClickListener {

    /**
     * Until setConstraint is called, the bounds span the full int range.
     */
    private int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE, value = 0;
    private EditText valueField;

    public QuantityView(Context context) {
        super(context);
        init(context);
    }

    public QuantityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuantityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setConstraint(int min, int max, int value) {
        this.min = min;
        this.max = max;
        this.value = value;
        // Relies on valueField, which every constructor sets through init.
        valueField.setText(String.valueOf(value));
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(2131427713, null);
        v.findViewById(R.id.increment).setOnClickListener(this);
        v.findViewById(R.id.decrement).setOnClickListener(this);
        valueField = (EditText) v.findViewById(R.id.value);
        addView(v);
    }

    public int getValue() {
        // Empty text returns value; otherwise Convert.parseIntOr is called with value as its
        // second argument.
        return TextUtils.isEmpty(valueField.getText()) ? value : Convert.parseIntOr(valueField.getText().toString(), value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.increment: {
                if (getValue() != max) {
                    valueField.setText(String.valueOf(getValue() + 1));
                }
                break;
            }
            case R.id.decrement: {
                if (getValue() != min) {
                    valueField.setText(String.valueOf(getValue() - 1));
                }
                break;
            }
            default: {
            }
        }
    }
}
