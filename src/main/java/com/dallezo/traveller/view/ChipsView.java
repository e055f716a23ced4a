/*
 * Shows a list of strings as rounded, outlined chips in a token field. Each string is added as a
 * token, and the field asks getViewForObject to build the view for that token.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

/**
 * Shows words (a trip day's categories) as rounded chips in a token field.
 */
public class ChipsView extends TokenCompleteTextView<String> {

    public ChipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tokens are added one at a time in list order; the list must not be null.
     */
    public void setTokens(List<String> tokens) {
        for (String token : tokens) {
            addObject(token);
        }
    }

    @Override
    protected View getViewForObject(String text) {
        float density = getResources().getDisplayMetrics().density;
        TextView chip = new TextView(getContext());
        chip.setText(text);
        // Sets 12dp horizontal and 4dp vertical padding in pixels; at density 2 this is 24 and 8
        // px.
        chip.setPadding((int) (12 * density), (int) (4 * density), (int) (12 * density), (int) (4 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        // The outline is 1dp wide and uses the field's current text colour.
        background.setStroke((int) density, getCurrentTextColor());
        chip.setBackground(background);
        return chip;
    }

    @Override
    protected String defaultObject(String completionText) {
        // Typed text becomes a token unchanged.
        return completionText;
    }
}
