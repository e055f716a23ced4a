/*
 * Shows either an image loaded from a URL or, when there is no URL or the load fails, a drawable
 * with up to two uppercase letters taken from the given name. setUrlAndName picks the path. When
 * the view has no size yet, it sets pendingMeasure and keeps the name, so onMeasure can draw the
 * letters once measured dimensions exist. showInitials derives the letters and installs an
 * InitialsDrawable sized to the area inside the padding, which centres the text on its canvas.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.UtilFunctions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;

public class TextImageView extends ImageView {

    /**
     * Set when letters must be shown but the view still had zero width or height; onMeasure
     * consumes it once and resets it.
     */
    private boolean pendingMeasure;
    /**
     * Name from the last setUrlAndName call, read by onMeasure for a deferred draw.
     */
    private String name;

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlAndName(String url, final String initials) {
        this.name = initials;
        // Cleared first so a deferred draw left over from an earlier call cannot overwrite the
        // result of this one.
        pendingMeasure = false;
        if (TextUtils.isEmpty(url)) { // if no url available, use text
            // Cancels any pending Glide load on this view, so a late image cannot replace the
            // letters.
            Glide.clear(this);
            if (getHeight() > 0 && getWidth() > 0) {
                // The size passed is the content area: total height and width minus padding on
                // each side.
                showInitials(initials, getHeight() - getPaddingTop() - getPaddingBottom(),
                        getWidth() - getPaddingLeft() - getPaddingRight());
            } else {
                pendingMeasure = true;
            }
        } else {
            Glide.with(getContext())
                    .load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    if (getHeight() > 0 && getWidth() > 0) {
                        showInitials(initials, getHeight() - getPaddingTop() - getPaddingBottom(),
                                getWidth() - getPaddingLeft() - getPaddingRight());
                    } else {
                        pendingMeasure = true;
                    }
                    // Returning true tells Glide the failure is handled, so Glide does not pass it
                    // on to the view target and the letters stay.
                    return true;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide place the image into this view with the fade-in
                    // animation.
                    return false;
                }
            }).animate(android.R.anim.fade_in).into(TextImageView.this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pendingMeasure) {
            pendingMeasure = false;
            showInitials(name, getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                    getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        }
    }

    private void showInitials(String tempName, int height, int width) {
        // A null or empty name leaves the current drawable untouched.
        if (!TextUtils.isEmpty(tempName)) {
            tempName = tempName.trim();
            // Trimming first means a found space is never the last character, so index + 1 is
            // always in range. For example, " Ana Maria " becomes "Ana Maria", the space is at 3,
            // and the letters 'A' and 'M' show as "AM".
            int index = tempName.indexOf(" ");
            if (index != -1) {
                // then pick the first letters
                char first = tempName.charAt(0);
                char second = tempName.charAt(index + 1);
                tempName = (first) + String.valueOf(second);

            } else {
                // Names without a space keep at most their first two characters: "john" becomes
                // "jo", then "JO", while "x" stays a single letter.
                if (tempName.length() > 2) {
                    tempName = tempName.substring(0, 2);
                }
            }
            tempName = tempName.toUpperCase();
            setImageDrawable(new InitialsDrawable(tempName, height, width));
        }
    }

    class InitialsDrawable extends Drawable {
        private String text;
        private Paint paint;
        private int height;
        private int width;

        public InitialsDrawable(String text, int height, int width) {
            this.text = text;
            this.height = height;
            this.width = width;

            paint = new Paint();
            paint.setTextSize(UtilFunctions.dpToPx(getContext(), 24.0F));
            paint.setColor(getTextColor());
            paint.setAntiAlias(true);
        }

        /**
         * The intrinsic size equals the content area passed from showInitials, which the ImageView
         * uses when scaling the drawable.
         */
        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float textWidth = paint.measureText(text);

            canvas.drawColor(getBackgroundColor());
            // Horizontal start that centres the text in the bounds; for example, width 100 and
            // text 40 wide give 30.
            int offsetWidth = (int) ((bounds.width() - textWidth) / 2);
            // Baseline that centres the glyphs vertically. Ascent is negative, so with height 100,
            // ascent -22 and descent 6 the baseline is 50 - (-16 / 2) = 58.
            int offsetHeight = (int) (bounds.height() / 2 - (paint.descent() + paint.ascent()) / 2);

            canvas.drawText(text, offsetWidth, offsetHeight, paint);
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        /**
         * Alpha and color filter requests have no effect on this drawable.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the background fill is transparent and only the text
            // pixels are painted.
            return PixelFormat.TRANSLUCENT;
        }

        private int getBackgroundColor() {
            return Color.TRANSPARENT;
        }

        private int getTextColor() {
            return getResources().getColor(R.color.colorSecondary);
        }
    }
}
