package com.dallezo.traveller.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.utils.UtilFunctions;

/**
 * The floating chat head: the picture of the agent of the quote it holds, which opens the chat
 * about that quote and trip. The head pulses to draw the eye while the chat is collapsed; an
 * expanded chat pauses it.
 */
public class ChatHeadLayout extends RelativeLayout {

    private static final int PULSE_COUNT = 3;

    private Quote quote;
    private RequestedTrip trip;
    private boolean paused;
    private ObjectAnimator pulseAnimator;

    public ChatHeadLayout(Context context) {
        super(context);
    }

    public ChatHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQuoteAndTrip(Quote quote, RequestedTrip trip) {
        this.quote = quote;
        this.trip = trip;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ChatHeadImageView && quote.user != null) {
                ((ChatHeadImageView) child).setUrlAndName(quote.user.picFileName, UtilFunctions.getFullName(quote.user));
            }
        }
        if (!paused) {
            pulse();
        }
    }

    public Quote getQuote() {
        return quote;
    }

    public RequestedTrip getTrip() {
        return trip;
    }

    /** The chat is open: the head stays still. */
    public void pause() {
        paused = true;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        setScaleX(1f);
        setScaleY(1f);
    }

    /** The chat is closed again. */
    public void resume() {
        paused = false;
        pulse();
    }

    private void pulse() {
        if (pulseAnimator == null) {
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f, 1f));
            pulseAnimator.setDuration(600);
            pulseAnimator.setRepeatCount(PULSE_COUNT - 1);
        }
        pulseAnimator.start();
    }
}
