/*
 * Check box that wraps the listener given to setOnClickListener inside its own listener, which
 * first runs the caller's listener and then plays a short bounce of the view's scale.
 */
package com.dallezo.traveller.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.View;

public class WishCheckBox extends AppCompatCheckBox {

    /**
     * The caller's listener; while it is null, clicks neither call anything nor animate.
     */
    private View.OnClickListener userClickListener;

    private View.OnClickListener animatingClickListener = new View.OnClickListener() {
        private AnimatorSet animatorSet;

        @Override
        public void onClick(View v) {
            if (userClickListener != null) {
                userClickListener.onClick(v);
                // A running bounce is cancelled so that rapid taps restart the animation instead
                // of overlapping it.
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                animatorSet = new AnimatorSet();
                // Both axes step through 1, 0.7, 1.4, 0.8 and 1 over 300 ms, after a 50 ms delay.
                ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(v, "scaleX", 1, 0.7f, 1.4f, 0.8f, 1);
                ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.7f, 1.4f, 0.8f, 1);
                animatorSet.playTogether(scaleDownX, scaleDownY);
                animatorSet.setDuration(300);
                animatorSet.setStartDelay(50);
                animatorSet.start();
            }
        }
    };

    public WishCheckBox(Context context) {
        super(context);
    }

    public WishCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The internal listener is always the one registered on the view; the argument is only
        // stored for it to call.
        super.setOnClickListener(animatingClickListener);
        this.userClickListener = l;
    }
}
