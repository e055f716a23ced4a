/*
 * Builds a tooltip from a Builder, draws the text as HTML in a dark rounded TextView, and places
 * it in a PopupWindow by gravity: below the anchor and centred by default, and clamped at 0 so
 * that it never starts off the window's top or left edge. Each shown tooltip is recorded per
 * context under its Builder id, which is how remove(context, id) finds it. A later tooltip with
 * the same id takes that slot. A positive showDuration hides the tooltip by timer. Touches that
 * come before activateDelay runs out never close it.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * Stand-in for android-target-tooltip's Tooltip (it.sephiroth.android.library.targettooltip,
 * not served by the registry), with the members the app calls. It shows a plain text bubble in a
 * PopupWindow next to its anchor; the style, arrow and overlay options are not drawn.
 */
public final class Tooltip {

    // Shown tooltips per context, by id, so that remove(context, id) finds them.
    private static final WeakHashMap<Context, SparseArray<TooltipView>> SHOWN = new WeakHashMap<>();

    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipViewImpl(context, builder);
    }

    /** Hides the tooltip with this id; false when none is showing. */
    public static boolean remove(Context context, int tooltipId) {
        SparseArray<TooltipView> shown = SHOWN.get(context);
        TooltipView tooltip = shown != null ? shown.get(tooltipId) : null;
        if (tooltip == null || !tooltip.isShown()) {
            return false;
        }
        tooltip.remove();
        return true;
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    /** When a touch closes the tooltip. */
    public static final class ClosePolicy {
        public static final ClosePolicy TOUCH_NONE = new ClosePolicy(false, false, false);
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy(true, false, true);
        public static final ClosePolicy TOUCH_INSIDE_NO_CONSUME = new ClosePolicy(true, false, false);
        public static final ClosePolicy TOUCH_OUTSIDE_CONSUME = new ClosePolicy(false, true, true);
        public static final ClosePolicy TOUCH_OUTSIDE_NO_CONSUME = new ClosePolicy(false, true, false);
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy(true, true, true);
        public static final ClosePolicy TOUCH_ANYWHERE_NO_CONSUME = new ClosePolicy(true, true, false);

        final boolean inside;
        final boolean outside;
        final boolean consume;

        private ClosePolicy(boolean inside, boolean outside, boolean consume) {
            this.inside = inside;
            this.outside = outside;
            this.consume = consume;
        }
    }

    public static final class Builder {
        final int id;
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME;
        long showDuration;
        long activateDelay;
        int styleId;
        CharSequence text;
        int maxWidth;
        boolean withArrow = true;
        boolean withOverlay = true;

        public Builder(int id) {
            this.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** milliseconds: how long the tooltip stays; 0 keeps it until closed. */
        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            this.closePolicy = policy;
            this.showDuration = milliseconds;
            return this;
        }

        /** Touches in the first milliseconds do not close the tooltip. */
        public Builder activateDelay(long milliseconds) {
            this.activateDelay = milliseconds;
            return this;
        }

        public Builder withStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** The text may hold HTML (line breaks as {@code <br>}). */
        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean withArrow) {
            this.withArrow = withArrow;
            return this;
        }

        public Builder withOverlay(boolean withOverlay) {
            this.withOverlay = withOverlay;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public interface TooltipView {
        void show();

        void hide();

        void remove();

        boolean isShown();

        void setText(CharSequence text);

        void setTextColor(int color);

        int getTooltipId();
    }

    private static final class TooltipViewImpl implements TooltipView {
        private final Context context;
        private final Builder builder;
        private final TextView textView;
        private final PopupWindow window;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
        private long shownAt;

        TooltipViewImpl(Context context, Builder builder) {
            this.context = context;
            this.builder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);
            textView = new TextView(context);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.WHITE);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xE6333333);
            background.setCornerRadius(4 * density);
            textView.setBackground(background);
            if (builder.maxWidth > 0) {
                textView.setMaxWidth(builder.maxWidth);
            }
            setText(builder.text);
            window = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            window.setOutsideTouchable(builder.closePolicy.outside);
            window.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return onTouchEvent(event);
                }
            });
        }

        private boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_OUTSIDE) {
                return false;
            }
            if (System.currentTimeMillis() - shownAt < builder.activateDelay) {
                return false;
            }
            boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
            ClosePolicy policy = builder.closePolicy;
            if (outside ? policy.outside : policy.inside) {
                hide();
                return policy.consume;
            }
            return false;
        }

        @Override
        public void show() {
            View anchor = builder.anchor;
            if (anchor == null || window.isShowing()) {
                return;
            }
            int widthSpec = builder.maxWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(builder.maxWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            textView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];
            switch (builder.gravity) {
                case TOP:
                    x += (anchor.getWidth() - width) / 2;
                    y -= height;
                    break;
                case LEFT:
                    x -= width;
                    y += (anchor.getHeight() - height) / 2;
                    break;
                case RIGHT:
                    x += anchor.getWidth();
                    y += (anchor.getHeight() - height) / 2;
                    break;
                case CENTER:
                    x += (anchor.getWidth() - width) / 2;
                    y += (anchor.getHeight() - height) / 2;
                    break;
                default:
                    x += (anchor.getWidth() - width) / 2;
                    y += anchor.getHeight();
                    break;
            }
            window.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
            shownAt = System.currentTimeMillis();
            SparseArray<TooltipView> shown = SHOWN.get(context);
            if (shown == null) {
                shown = new SparseArray<>();
                SHOWN.put(context, shown);
            }
            shown.put(builder.id, this);
            if (builder.showDuration > 0) {
                handler.postDelayed(hideRunnable, builder.showDuration);
            }
        }

        @Override
        public void hide() {
            remove();
        }

        @Override
        public void remove() {
            handler.removeCallbacks(hideRunnable);
            if (window.isShowing()) {
                window.dismiss();
            }
            SparseArray<TooltipView> shown = SHOWN.get(context);
            if (shown != null && shown.get(builder.id) == this) {
                shown.remove(builder.id);
            }
        }

        @Override
        public boolean isShown() {
            return window.isShowing();
        }

        @Override
        public void setText(CharSequence text) {
            textView.setText(text != null ? Html.fromHtml(text.toString()) : null);
        }

        @Override
        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        @Override
        public int getTooltipId() {
            return builder.id;
        }
    }
}
