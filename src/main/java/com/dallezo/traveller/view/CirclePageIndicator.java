/*
 * Draws one outlined dot per page of the attached ViewPager and a filled dot at currentPage +
 * pageOffset, so the filled dot slides between outlines as the pager scrolls. setViewPager
 * registers this view as a page-change listener, unregistering it from any earlier pager, and
 * resets that state. Each pager callback updates the state and then is passed on to the listener
 * from setOnPageChangeListener. The page count is read from the pager's adapter on every measure
 * and draw; with no pager or adapter it is zero and nothing is drawn.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is filled and slides
 * along while the pager scrolls. The pager's page events are passed on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final int RADIUS_DP = 4;

    /**
     * Dot radius in pixels: 4dp, so 8px at density 2; outline strokes are a quarter of it.
     */
    private final float radius;
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(radius / 4);
        pagePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        // Stops the old pager's scrolling from moving these dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        pageOffset = 0;
        // Width depends on the page count, so a new pager needs a re-measure as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures at least one dot so a view with no pages still gets a non-zero size.
        int count = Math.max(1, pageCount());
        // Each dot is 2 radii wide with 1 radius between dots, plus 1px; with 3 pages and an 8px
        // radius this gives 48 + 16 + 1 = 65 px before padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Dots are 3 radii apart and centred in the view.
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        // left is the first dot's centre, chosen so the row of centres sits in the middle of the
        // content area; for a width of 65, no padding, 3 dots and an 8px radius, rowWidth is 48
        // and left is 8.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * spacing, centerY, radius, pagePaint);
        }
        // With position 1 and offset 0.5 the filled dot sits at left + 1.5 spacings, halfway
        // between dots 1 and 2.
        canvas.drawCircle(left + (currentPage + pageOffset) * spacing, centerY, radius, fillPaint);
    }

    private int pageCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge and positionOffset the fraction scrolled toward
        // the next page, which together place the filled dot.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // A selected page puts the filled dot exactly on that page's dot.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
