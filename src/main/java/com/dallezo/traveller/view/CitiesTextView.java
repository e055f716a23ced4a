/*
 * Lays out city names on one line, separated by a drawable, and drops cities from the end until
 * the text fits on the first line, adding a "+N More" suffix when allowed. setText(String[])
 * resets visibleCount to the full length. Each onDraw checks whether the first layout line ends
 * before the text does and, if so, rebuilds the text with one fewer city, which triggers another
 * draw. Once the text fits, the count goes to a CountListener stored as the view's tag. For 5
 * cities of which 3 fit, the draws show 5, 4, then 3 cities.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.dallezo.traveller.R;

public class CitiesTextView extends TTTextView {
    private int separatorResId = R.drawable.le_double_vertical;
    private String[] cities;
    private int visibleCount;
    private boolean showMore = true;
    private boolean callbackEnabled = true;

    private boolean firstSeparator = false;

    public CitiesTextView(Context context) {
        super(context);
    }

    public CitiesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public CitiesTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Values are read by index within the CitiesTextView styleable, and each default matches
        // the field's initial value.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CitiesTextView, 0, 0);
        showMore = a.getBoolean(2, true);
        callbackEnabled = a.getBoolean(3, true);
        separatorResId = a.getResourceId(1, R.drawable.le_double_vertical);
        firstSeparator = a.getBoolean(0, false);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Only the first line is checked, so the view keeps whatever fits on a single line.
        int lineEndIndex = layout.getLineEnd(0);

        if (callbackEnabled) {
            // Setting new text relays out and redraws the view, so this runs once per removed
            // city.
            if (lineEndIndex < getText().length()) {
                setText(buildText(--visibleCount));
            } else {
                // Reached once the text fits, and the count is reported only if the tag is a
                // CountListener.
                Object tag = getTag();
                if (tag != null && tag instanceof CountListener) {
                    ((CountListener) tag).onCountChanged(visibleCount);
                }
            }
        }
    }

    public void setText(String[] cities) {
        this.cities = cities;

        if (this.cities == null) {
            setText("");
        } else {
            // Starts from every city, and onDraw trims from here.
            visibleCount = this.cities.length;
            setText(buildText(visibleCount));
        }
    }

    public void setText(String[] cities, boolean showMore) {
        this.showMore = showMore;

        setText(cities);
    }

    public void setText(String[] cities, boolean showMore, boolean callbackEnabled) {
        this.showMore = showMore;
        this.callbackEnabled = callbackEnabled;

        setText(cities);
    }

    private CharSequence buildText(int visibleCount) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < visibleCount; i++) {
            // A separator goes before every city after the first, and also before the first when
            // firstSeparator is set.
            if (firstSeparator || i != 0) {
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append("   ");
                int end = spannableStringBuilder.length();
                Drawable drawable = ContextCompat.getDrawable(getContext(), separatorResId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                // The span covers only the middle of the three spaces, leaving one space on each
                // side of the icon.
                spannableStringBuilder.setSpan(imageSpan, start + 1, end - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(cities[i]);
            } else {
                spannableStringBuilder.append(cities[i]);
            }
        }

        // The suffix appears only when some cities were dropped, so with 4 of 6 visible it reads "
        // +2 More".
        if (visibleCount >= 0 && visibleCount < cities.length && showMore) {
            spannableStringBuilder.append(String.format(" +%s More", cities.length - visibleCount));
        }
        return spannableStringBuilder;
    }

    public interface CountListener {
        void onCountChanged(int value);
    }

}
