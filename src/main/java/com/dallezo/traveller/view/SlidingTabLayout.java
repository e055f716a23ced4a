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

import unnamed.czy;

/**
 * Tab strip for a ViewPager: one tab per page, a line under the selected tab that follows the
 * pager while it scrolls, and dividers between the tabs. A tab shows the page title, or a custom
 * layout; an adapter that implements czy fills (and may create) its own tabs. The selected tab
 * takes the selected title colour, on its text (TEXT) or its icon (ICON).
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public enum TabType {
        TEXT, ICON
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;

    private final int mTitleOffset;
    private final SlidingTabStrip mTabStrip;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private final InternalViewPagerListener mPageListener = new InternalViewPagerListener();
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    private TabType mTabType = TabType.TEXT;
    private int mTitleColor = Color.BLACK;
    // Null until set: the selected tab then keeps the title colour.
    private Integer mSelectedTitleColor;
    private float mTitleSize = 14;
    private Typeface mTypeface;
    private boolean mFittingChildren;
    private boolean mCustomTabViewFromAdapter;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewIconViewId;
    private int mSelectedPosition;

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
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setTabType(TabType tabType) {
        mTabType = tabType;
    }

    public void setTitleColor(int color) {
        mTitleColor = color;
        colorTabs();
    }

    public void setSelectedTitleColor(int color) {
        mSelectedTitleColor = color;
        colorTabs();
    }

    /** Title text size in sp. */
    public void setTitleSize(float size) {
        mTitleSize = size;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    /** True: the tabs share the width equally instead of scrolling. */
    public void setFittingChildren(boolean fittingChildren) {
        mFittingChildren = fittingChildren;
    }

    /** True: an adapter that implements czy creates the tab views (czy.b). */
    public void setmCustomTabViewFromAdapter(boolean fromAdapter) {
        mCustomTabViewFromAdapter = fromAdapter;
    }

    /** Tabs are inflated from layoutResId; textViewId shows the title, iconViewId takes the ICON colour. */
    public void setCustomTabView(int layoutResId, int textViewId, int iconViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconViewId = iconViewId;
    }

    /** Colours of the line under the selected tab, one per position in turn. */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /** Divider height as a share of the strip height: 1 is full height. */
    public void setDividerHeight(float heightRatio) {
        mTabStrip.mDividerHeight = heightRatio;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
        }
        mViewPager = viewPager;
        mAdapter = viewPager != null ? viewPager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
        }
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
        }
        populateTabStrip();
    }

    /** Binds every tab again, for adapters whose tab content changed (czy.a with the position). */
    public void refreshTabs() {
        if (!(mAdapter instanceof czy)) {
            return;
        }
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((czy) mAdapter).a(mTabStrip.getChildAt(i), i, colorFor(i));
        }
    }

    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        czy tabBinder = mAdapter instanceof czy ? (czy) mAdapter : null;
        mSelectedPosition = mViewPager.getCurrentItem();
        OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View tabView = null;
            if (mCustomTabViewFromAdapter && tabBinder != null) {
                tabView = tabBinder.b(i);
            }
            if (tabView == null && mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            }
            if (tabView == null) {
                tabView = createDefaultTabView();
            }
            TextView titleView = titleViewOf(tabView);
            if (titleView != null) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
                if (mTypeface != null) {
                    titleView.setTypeface(mTypeface);
                }
                // A binder writes its own tab text.
                if (tabBinder == null) {
                    titleView.setText(mAdapter.getPageTitle(i));
                }
            }
            if (mFittingChildren) {
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
            if (tabBinder != null) {
                tabBinder.a(tabView, i, colorFor(i));
            } else {
                colorTab(tabView, colorFor(i));
            }
        }
        mTabStrip.onViewPagerPageChanged(mSelectedPosition, 0f);
    }

    private TextView createDefaultTabView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    private TextView titleViewOf(View tabView) {
        View view = mTabViewTextViewId != 0 ? tabView.findViewById(mTabViewTextViewId) : tabView;
        return view instanceof TextView ? (TextView) view : null;
    }

    private int colorFor(int position) {
        return position == mSelectedPosition && mSelectedTitleColor != null ? mSelectedTitleColor : mTitleColor;
    }

    private void colorTabs() {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            if (mAdapter instanceof czy) {
                // A negative position asks the binder for colours only.
                ((czy) mAdapter).a(tabView, -1, colorFor(i));
            } else {
                colorTab(tabView, colorFor(i));
            }
        }
    }

    private void colorTab(View tabView, int color) {
        if (mTabType == TabType.ICON) {
            View icon = mTabViewIconViewId != 0 ? tabView.findViewById(mTabViewIconViewId) : tabView;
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

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild == null) {
            return;
        }
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // Keeps part of the previous tab in sight.
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A jump without scrolling (setCurrentItem, a tab click) moves the line here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            mSelectedPosition = position;
            colorTabs();
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int index = mTabStrip.indexOfChild(v);
            if (index >= 0) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    /** Holds the tabs and draws the selection line and the dividers. */
    private static class SlidingTabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;

        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();

        int[] mIndicatorColors = {0xFF33B5E5};
        int[] mDividerColors = {0x20000000};
        float mDividerHeight = 0.5f;

        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
                    color = blendColors(nextColor, color, mSelectionOffset);
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
                }
                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }

            int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            int top = (height - dividerHeightPx) / 2;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(mDividerColors[i % mDividerColors.length]);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeightPx, mDividerPaint);
            }
        }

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
