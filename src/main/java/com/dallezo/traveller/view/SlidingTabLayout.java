/*
 * Draws a scrolling row of tabs bound to a ViewPager and keeps it in step with the pager.
 * setViewPager swaps the page listener and adapter observer, then populateTabStrip builds one tab
 * per adapter page, and it builds them again whenever the adapter reports a change. The inner page
 * listener moves the selection line and the scroll position as pages scroll, and on selection it
 * records the new position and recolours every tab through colorFor. Tab text and colour go
 * through the adapter when it implements CustomTabProvider, otherwise through colorTab. Size,
 * typeface, fitting and layout settings take effect only at the next rebuild.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.CustomTabProvider;

/**
 * Tab strip for a ViewPager: one tab per page, a line under the selected tab that follows the
 * pager while it scrolls, and dividers between the tabs. A tab shows the page title, or a custom
 * layout; an adapter that implements CustomTabProvider fills (and may create) its own tabs. The selected tab
 * takes the selected title colour, on its text (TEXT) or its icon (ICON).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public enum TabType {
        TEXT, ICON
    }

    /**
     * In dp; turned into pixels once as titleOffset, the gap scrollToTab leaves before the tab it
     * scrolls to.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * In dp; the padding on all four sides of a default tab.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    /**
     * Pixel form of TITLE_OFFSET_DIPS: at density 2 it is (int) (24 * 2) = 48.
     */
    private final int titleOffset;
    /**
     * The only child of this scroll view; it holds the tab views, and its width is what scrolls.
     */
    private final SlidingTabStrip tabStrip;

    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * Kept as one instance so that setViewPager can remove exactly the listener it added to the
     * previous pager.
     */
    private final InternalViewPagerListener pageListener = new InternalViewPagerListener();
    /**
     * Registered on the current adapter; any data change throws the tabs away and builds them
     * again.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    /**
     * Read only by colorTab, so it matters only for adapters without CustomTabProvider, whose
     * binders colour their own tabs.
     */
    private TabType tabType = TabType.TEXT;
    private int titleColor = Color.BLACK;
    // Null until set: the selected tab then keeps the title colour.
    private Integer selectedTitleColor;
    /**
     * Applied in sp to each title in populateTabStrip; tabs that already exist keep their old
     * size.
     */
    private float titleSize = 14;
    private Typeface typeface;
    private boolean fittingChildren;
    private boolean customTabViewFromAdapter;
    /**
     * 0 means no custom layout, so populateTabStrip falls back to a default TextView.
     */
    private int tabViewLayoutId;
    /**
     * 0 means the tab view itself is the title, if it is a TextView.
     */
    private int tabViewTextViewId;
    private int tabViewIconViewId;
    /**
     * Position whose tab gets selectedTitleColor; taken from the pager on each rebuild and updated
     * in onPageSelected.
     */
    private int selectedPosition;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fitting tabs stretch over the whole width.
        setFillViewport(true);
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTabType(TabType tabType) {
        this.tabType = tabType;
    }

    public void setTitleColor(int color) {
        titleColor = color;
        // Existing tabs are recoloured at once through colorTabs; with no tabs this does nothing.
        colorTabs();
    }

    public void setSelectedTitleColor(int color) {
        // Boxing makes the field non-null, so from now on colorFor gives the selected tab this
        // colour.
        selectedTitleColor = color;
        colorTabs();
    }

    /** Title text size in sp. */
    public void setTitleSize(float size) {
        titleSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** True: the tabs share the width equally instead of scrolling. */
    public void setFittingChildren(boolean fittingChildren) {
        this.fittingChildren = fittingChildren;
    }

    /** True: an adapter that implements CustomTabProvider creates the tab views (CustomTabProvider.createTabView). */
    public void setmCustomTabViewFromAdapter(boolean fromAdapter) {
        customTabViewFromAdapter = fromAdapter;
    }

    /** Tabs are inflated from layoutResId; textViewId shows the title, iconViewId takes the ICON colour. */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewIconViewId = iconViewId;
    }

    /** Colours of the line under the selected tab, one per position in turn. */
    public void setSelectedIndicatorColors(int... colors) {
        // Needs at least one colour, since onDraw indexes it by position modulo its length: with
        // colours A and B, tabs 0, 1 and 2 get A, B and A.
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        // Indexed by the tab left of each divider, modulo its length, so it also needs at least
        // one entry.
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    /** Divider height as a share of the strip height: 1 is full height. */
    public void setDividerHeight(float heightRatio) {
        // onDraw clamps it to 0..1, so 1.5 draws full height and a negative value gives a
        // zero-length divider.
        tabStrip.dividerHeight = heightRatio;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager and adapter first means repeated calls leave only one
        // listener and one observer registered.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        this.viewPager = viewPager;
        // The adapter is read once here; an adapter the pager gets later is not followed until
        // setViewPager is called again.
        adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        // Also runs for a null pager, where it only empties the strip.
        populateTabStrip();
    }

    /** Binds every tab again, for adapters whose tab content changed (CustomTabProvider.bindTab with the position). */
    public void refreshTabs() {
        // Without a binder there is nothing to bind again, because plain tabs get their titles
        // only during a rebuild.
        if (!(adapter instanceof CustomTabProvider)) {
            return;
        }
        // Unlike colorTabs, this passes the real position, so the binder redraws content as well
        // as colour.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((CustomTabProvider) adapter).bindTab(tabStrip.getChildAt(i), i, colorFor(i));
        }
    }

    private void populateTabStrip() {
        // Clearing first means no tab from the previous adapter or count survives a rebuild.
        tabStrip.removeAllViews();
        if (adapter == null) {
            return;
        }
        CustomTabProvider tabBinder = adapter instanceof CustomTabProvider ? (CustomTabProvider) adapter : null;
        // Safe to read because a non-null adapter was taken from this pager in setViewPager.
        selectedPosition = viewPager.getCurrentItem();
        OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Three sources are tried in order: the adapter's createTabView when enabled, the
            // custom layout, then a default TextView; a null from one falls through to the next.
            View tabView = null;
            if (customTabViewFromAdapter && tabBinder != null) {
                tabView = tabBinder.createTabView(i);
            }
            if (tabView == null && tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            }
            if (tabView == null) {
                tabView = createDefaultTabView();
            }
            // Null when the custom text id is not found or the tab is not a TextView; the title
            // steps are then skipped.
            TextView titleView = titleViewOf(tabView);
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                if (typeface != null) {
                    titleView.setTypeface(typeface);
                }
                // A binder writes its own tab text.
                if (tabBinder == null) {
                    titleView.setText(adapter.getPageTitle(i));
                }
            }
            // Width 0 with weight 1 splits the strip equally: three tabs on a 900 px strip get 300
            // px each.
            if (fittingChildren) {
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
            if (tabBinder != null) {
                tabBinder.bindTab(tabView, i, colorFor(i));
            } else {
                colorTab(tabView, colorFor(i));
            }
        }
        // Puts the selection line under the current page with no offset.
        tabStrip.onViewPagerPageChanged(selectedPosition, 0f);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // At density 2, 16 dp becomes 32 px on every side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    private TextView titleViewOf(View tabView) {
        View view = tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView;
        return view instanceof TextView ? (TextView) view : null;
    }

    private int colorFor(int position) {
        // Example: with selectedPosition 2 and a selected colour set, tab 2 gets that colour and
        // tabs 0, 1 and 3 get titleColor; with no selected colour every tab gets titleColor.
        return position == selectedPosition && selectedTitleColor != null ? selectedTitleColor : titleColor;
    }

    private void colorTabs() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (adapter instanceof CustomTabProvider) {
                // A negative position asks the binder for colours only.
                ((CustomTabProvider) adapter).bindTab(tabView, -1, colorFor(i));
            } else {
                colorTab(tabView, colorFor(i));
            }
        }
    }

    private void colorTab(View tabView, int color) {
        if (tabType == TabType.ICON) {
            // With no icon id the tab view itself is taken as the icon; a view that is not an
            // ImageView stays untinted.
            View icon = tabViewIconViewId != 0 ? tabView.findViewById(tabViewIconViewId) : tabView;
            // SRC_IN keeps the icon's shape and alpha but replaces its colours with the given one.
            if (icon instanceof ImageView) {
                ((ImageView) icon).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        } else {
            TextView titleView = titleViewOf(tabView);
            if (titleView != null) {
                titleView.setTextColor(color);
            }
        }
    }

    /**
     * Scrolls to the tab's left edge plus positionOffset pixels, minus titleOffset except for the
     * first tab at rest. Example: left 300, offset 50 and titleOffset 48 give 302.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // A position with no tab does nothing.
        if (selectedChild == null) {
            return;
        }
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in sight.
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last state the pager reported; onPageSelected reads it to tell a drag or settle apart
         * from a jump.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pages beyond the tab count are ignored, so onDraw and scrollToTab only see tabs that
            // exist.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: halfway (0.5) past a 200 px tab scrolls 100 px further, so the strip moves
            // with the line.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without scrolling (setCurrentItem, a tab click) moves the line here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Set before colorTabs so that colorFor picks out the new tab.
            selectedPosition = position;
            colorTabs();
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // indexOfChild gives -1 for a view that is not in the strip, and that case is skipped.
            int index = tabStrip.indexOfChild(v);
            if (index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /** Holds the tabs and draws the selection line and the dividers. */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;

        /**
         * Height of the line in pixels; it is drawn along the bottom of the strip.
         */
        private final int indicatorThickness;
        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();

        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {0x20000000};
        float dividerHeight = 0.5f;

        /**
         * The strip's own copy of the page, set only through onViewPagerPageChanged; while the
         * pager scrolls it can differ from the layout's selectedPosition.
         */
        private int selectedPosition;
        /**
         * Fraction, from 0 to 1, of the way from selectedPosition to the next tab.
         */
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on so the line and the
            // dividers appear.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            dividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // Draws no line when there are no tabs or the position is past the last tab.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = indicatorColors[selectedPosition % indicatorColors.length];
                // Moves only toward a next tab that exists; at the last tab the line stays where
                // it is.
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                    // The next tab's colour weighs selectionOffset in the blend.
                    color = blendColors(nextColor, color, selectionOffset);
                    View nextTitle = getChildAt(selectedPosition + 1);
                    // Example: offset 0.25 between a tab spanning 0..200 and one spanning 200..500
                    // gives left 50 and right 275.
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
                }
                indicatorPaint.setColor(color);
                canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
            }

            // Example: ratio 0.5 on a 96 px strip gives 48 px with top at 24, so the divider is
            // centred.
            int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
            int top = (height - dividerHeightPx) / 2;
            // Puts a divider at the right edge of each tab except the last, so two tabs get one
            // divider.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeightPx, dividerPaint);
            }
        }

        /**
         * Mixes each channel: ratio 1 gives color1 and 0 gives color2; fractions are cut off, not
         * rounded.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverseRatio = 1f - ratio;
            float a = (Color.alpha(color1) * ratio) + (Color.alpha(color2) * inverseRatio);
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
            return Color.argb((int) a, (int) r, (int) g, (int) b);
        }
    }
}
