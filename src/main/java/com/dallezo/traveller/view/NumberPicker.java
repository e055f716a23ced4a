/*
 * Wraps a framework number wheel in a frame so callers get the same setters, each forwarding
 * straight to the inner wheel, while change callbacks name this wrapper rather than the inner
 * widget.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A number wheel with the framework NumberPicker's members (range, wrap, value, change listener);
 * it wraps the framework picker so that the listener is told with this view.
 */
public class NumberPicker extends FrameLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Created once in the constructor and sized to the frame's width; every setter acts on it.
     */
    private final android.widget.NumberPicker picker;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        picker = new android.widget.NumberPicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMinValue(int minValue) {
        picker.setMinValue(minValue);
    }

    public void setMaxValue(int maxValue) {
        picker.setMaxValue(maxValue);
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        picker.setWrapSelectorWheel(wrapSelectorWheel);
    }

    public void setValue(int value) {
        picker.setValue(value);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // A null listener clears the inner callback; otherwise an adapter passes old and new
        // values on unchanged but swaps the inner wheel for this view, so a listener checking its
        // picker argument sees the wrapper.
        picker.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker wheel, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
