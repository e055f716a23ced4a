package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.TrackableSection;
import com.dallezo.traveller.utils.MAnalytics;

/**
 * Reports each home page card tagged with a TrackableSection once, when scrolling down first
 * brings it into view.
 */
public class ScrollTrackingListener implements ViewTreeObserver.OnScrollChangedListener {

    private final LinearLayout mCardsHolder;
    private final ScrollView mScrollView;
    private int mLastScrollY;

    public ScrollTrackingListener(LinearLayout cardsHolder, ScrollView scrollView, int scrollY) {
        mCardsHolder = cardsHolder;
        mScrollView = scrollView;
        mLastScrollY = scrollY;
    }

    @Override
    public void onScrollChanged() {
        int scrollY = mScrollView.getScrollY();
        // Cards come into view from below only; scrolling back up shows cards already reported.
        boolean down = scrollY > mLastScrollY;
        mLastScrollY = scrollY;
        if (!down) {
            return;
        }
        int visibleBottom = scrollY + mScrollView.getHeight();
        for (int i = 0; i < mCardsHolder.getChildCount(); i++) {
            View card = mCardsHolder.getChildAt(i);
            Object tag = card.getTag(R.id.trackable_tag);
            if (!(tag instanceof TrackableSection) || ((TrackableSection) tag).viewStatus) {
                continue;
            }
            int top = mCardsHolder.getTop() + card.getTop();
            if (top < visibleBottom && top + card.getHeight() > scrollY) {
                TrackableSection section = (TrackableSection) tag;
                section.viewStatus = true;
                MAnalytics.create().setSegment(true).setCleverTap(true)
                        .trackEvent("Home Section Viewed", section.trackableHashMap);
            }
        }
    }
}
