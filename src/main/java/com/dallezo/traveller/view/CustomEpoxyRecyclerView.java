/*
 * Lets a vertical drag near the top of the list resize a container instead of scrolling the list.
 * While the scroll offset is under a small threshold, vertical moves are intercepted and their Y
 * deltas go to a ChangeHeightListener. At ACTION_UP the gesture state is reset and
 * onHeightChangeEnd is called if any height change happened. accumulatedOffset tracks the net
 * downward travel, so an upward drag is consumed only while there is downward travel left to give
 * back. A view tag of Boolean true turns the whole behaviour off.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallezo.traveller.utils.UtilFunctions;

public class CustomEpoxyRecyclerView extends RecyclerView {
    float lastX;
    float lastY;

    int scrollOffset;
    boolean changingHeight;

    private ChangeHeightListener changeHeightListener;
    private int accumulatedOffset;
    /**
     * Given in dp and converted to pixels by initScrollThreshold. The list counts as being at its
     * top while its scroll offset is below this.
     */
    private float scrollThreshold = 3.5f;


    public CustomEpoxyRecyclerView(Context context) {
        super(context);
        initScrollThreshold();
    }

    public CustomEpoxyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollThreshold();
    }

    public CustomEpoxyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollThreshold();
    }

    public void setChangeHeightListener(ChangeHeightListener changeHeightListener) {
        this.changeHeightListener = changeHeightListener;
    }

    private void initScrollThreshold() {
        scrollThreshold = UtilFunctions.dpToPx(getContext(), scrollThreshold);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            case MotionEvent.ACTION_MOVE:
                // A true tag skips the height gesture and asks parents not to intercept, leaving
                // the move to children.
                if (getTag() != null && ((boolean) getTag())) {
                    this.requestDisallowInterceptTouchEvent(true);
                    return false;
                }
                scrollOffset = this.computeVerticalScrollOffset();

                float dx = Math.abs(ev.getX() - lastX);
                float dy = Math.abs(ev.getY() - lastY);

                // First check if user is scrolling vertically and we're on top
                if (dy > dx && scrollOffset < scrollThreshold) {
                    // Intercepts a downward drag, or an upward one while accumulatedOffset still
                    // holds earlier downward travel.
                    if ((ev.getY() - lastY) < 0 && accumulatedOffset > 0 || (ev.getY() - lastY) >= 0) {
                        return true;
                    }
                }
                return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                if (getTag() != null && (((boolean) getTag()))) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);

            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scrollOffset = this.computeVerticalScrollOffset();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getTag() != null && (((boolean) getTag()))) {
                    this.requestDisallowInterceptTouchEvent(true);
                    return false;
                }

                // Then check if we're on top
                if (scrollOffset < scrollThreshold && lastY > 0 && (int) (ev.getY() - lastY) < UtilFunctions.dpToPx(getContext(), 100f)) {
                    // The delta is measured from lastY, which is not updated while moves are
                    // consumed, so each callback gets the distance from that stored point. A
                    // downward delta of 100dp or more falls through to normal scrolling.
                    changingHeight = true;
                    // Scrolling up
                    if ((ev.getY() - lastY) < 0 && accumulatedOffset > 0) {
                        // accumulatedOffset grows with downward deltas and shrinks with upward
                        // ones, and an upward move is consumed only while it is positive.
                        accumulatedOffset += (int) (ev.getY() - lastY);
                        changeHeightListener.onHeightChanged((int) (ev.getY() - lastY));
                        return true;

                    } else if ((ev.getY() - lastY) >= 0) {
                        accumulatedOffset += (int) (ev.getY() - lastY);
                        changeHeightListener.onHeightChanged((int) (ev.getY() - lastY));
                        return true;
                    } else if (accumulatedOffset < 0) {
                        // Resets a negative total so that later upward moves scroll normally.
                        accumulatedOffset = 0;
                    }
                }

                // These are stored only when the move is not consumed, so normal scrolling
                // measures from the previous event.
                lastY = ev.getY();
                lastX = ev.getX();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                if (getTag() != null && (((boolean) getTag()))) {
                    return false;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                // Zeroing lastY makes the lastY > 0 check fail until the next ACTION_DOWN sets it
                // again.
                lastY = 0;
                accumulatedOffset = 0;
                // onHeightChangeEnd fires at most once per gesture, and only if some move changed
                // the height.
                if (changingHeight && changeHeightListener != null) {
                    changingHeight = false;
                    changeHeightListener.onHeightChangeEnd();
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    public interface ChangeHeightListener {
        void onHeightChanged(int dy);

        void onHeightChangeEnd();
    }
}
