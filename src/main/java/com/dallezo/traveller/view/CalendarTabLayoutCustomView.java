/*
 * Tab view for a calendar strip: two centred text views stacked vertically, a heading over a date,
 * with setters for their text, size, colour, typeface and tags. Sizes are read from dimension
 * resources as pixels and applied in pixel units. setTabLayoutCustomViewFields applies several
 * settings at once, skips any argument that holds its no-change value, and picks the heading size
 * from the heading view's tag.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;

import android.support.v4.content.ContextCompat;

public class CalendarTabLayoutCustomView extends LinearLayout {
    private Context context;
    private TextView dateHeadingView;
    private TextView dateView;

    public CalendarTabLayoutCustomView(Context context) {
        super(context);

        this.context = context;

        initView();
    }

    public CalendarTabLayoutCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initView();
    }

    public CalendarTabLayoutCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);

        // One params instance is shared by both text views, and both use centre gravity.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        dateHeadingView = new TTTextView(context);
        dateView = new TTTextView(context);
        layoutParams.gravity = Gravity.CENTER;
        dateHeadingView.setLayoutParams(layoutParams);
        dateView.setLayoutParams(layoutParams);

        // getDimensionPixelSize already converts to pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled a second time.
        dateHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.calendar_day_of_month_text_size));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.calendar_day_of_month_text_size));

        // Tag 0 marks the heading as using the larger day-of-month size;
        // setTabLayoutCustomViewFields reads it back.
        dateHeadingView.setTag(0);

        addView(dateHeadingView);
        addView(dateView);
    }

    public void setDateHeadingViewText(String headingTxt) {
        dateHeadingView.setText(headingTxt);
    }

    public void setDateViewText(String dateTxt) {
        dateView.setText(dateTxt);
    }

    /**
     * Takes a dimension resource id, not a size value.
     */
    public void setDateHeadingViewTextSize(int textSizeId) {
        dateHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(textSizeId));
    }

    public void setDateViewTextSize(int textSizeId) {
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(textSizeId));
    }

    /**
     * Takes a colour resource id, resolved through ContextCompat.
     */
    public void setDateHeadingViewTextColor(int colorId) {
        dateHeadingView.setTextColor(ContextCompat.getColor(context, colorId));
    }

    public void setDateViewTextColor(int colorId) {
        dateView.setTextColor(ContextCompat.getColor(context, colorId));
    }

    /**
     * Applies the same colour resource to both lines.
     */
    public void setTabLayoutViewColor(int colorId){
        dateView.setTextColor(ContextCompat.getColor(context, colorId));
        dateHeadingView.setTextColor(ContextCompat.getColor(context, colorId));
    }

    public void setDateViewTextFontStyle(int style) {
        dateView.setTypeface(Typeface.SANS_SERIF, style);
    }

    public void setDateHeadingViewTextFontStyle(int style) {
        dateHeadingView.setTypeface(Typeface.SANS_SERIF, style);
    }

    public Object getTagDateHeadingView(){
        return dateHeadingView.getTag();
    }

    public Object getTagDateView(){
        return dateView.getTag();
    }

    /**
     * The heading tag must stay an Integer, since setTabLayoutCustomViewFields casts it to int;
     * null or another type would throw there.
     */
    public void setTagDateHeadingView(Object tag){
        dateHeadingView.setTag(tag);
    }

    public void setTagDateView(Object tag){
        dateView.setTag(tag);
    }

    /**
     * Batch update with no-change values: a null or empty heading or dateStr leaves that text,
     * colorId 0 leaves both colours, and -1 leaves the matching typeface. Example: ("Mon", "", 0,
     * Typeface.BOLD, -1) sets only the heading text and its bold style, plus the heading size
     * chosen from the tag.
     */
    public void setTabLayoutCustomViewFields(String heading,
                                             String dateStr,
                                             int colorId,
                                             int headingTextFontStyle,
                                             int dateTextFontStyle ){

        // Tag 0 gives the day-of-month size; any other Integer gives the day size.
        boolean isVisible = (int)dateHeadingView.getTag() == 0;

        dateHeadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(
                        isVisible ? R.dimen.calendar_day_of_month_text_size : R.dimen.calendar_day_text_size) );

        if(!TextUtils.isEmpty(heading)){
            dateHeadingView.setText(heading);
        }

        if(!TextUtils.isEmpty(dateStr)){
            dateView.setText(dateStr);
        }

        if(colorId != 0){
            dateHeadingView.setTextColor(ContextCompat.getColor(context,colorId));
            dateView.setTextColor(ContextCompat.getColor(context,colorId));
        }

        if(headingTextFontStyle != -1){
            dateHeadingView.setTypeface(Typeface.SANS_SERIF, headingTextFontStyle);
        }

        if(dateTextFontStyle != -1){
            dateView.setTypeface(Typeface.SANS_SERIF, dateTextFontStyle);
        }
    }
}
