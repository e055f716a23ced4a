/*
 * Listens to a ScrollView's scroll changes and, on each downward move, walks the children of the
 * cards holder to find tagged sections that overlap the visible band. Each such section is flagged
 * and sent to analytics. State carried between calls is the last scroll offset, seeded by the
 * constructor, and each section's viewStatus flag.
 */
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

    private final LinearLayout cardsHolder;
    private final ScrollView scrollView;
    /**
     * Offset seen on the previous call, compared with the current one to tell the scroll
     * direction.
     */
    private int lastScrollY;

    public ScrollTrackingListener(LinearLayout cardsHolder, ScrollView scrollView, int scrollY) {
        this.cardsHolder = cardsHolder;
        this.scrollView = scrollView;
        lastScrollY = scrollY;
    }

    @Override
    public void onScrollChanged() {
        int scrollY = scrollView.getScrollY();
        // Cards come into view from below only; scrolling back up shows cards already reported.
        boolean down = scrollY > lastScrollY;
        lastScrollY = scrollY;
        if (!down) {
            return;
        }
        // Bottom edge of the visible band in scroll content coordinates: scrollY 300 and height
        // 800 give 1100.
        int visibleBottom = scrollY + scrollView.getHeight();
        for (int i = 0; i < cardsHolder.getChildCount(); i++) {
            View card = cardsHolder.getChildAt(i);
            Object tag = card.getTag(R.id.trackable_tag);
            if (!(tag instanceof TrackableSection) || ((TrackableSection) tag).viewStatus) {
                continue;
            }
            // The card's top is cardsHolder's offset plus the card's offset inside it. Any partial
            // overlap counts: a card at 1000 with height 200 spans 1000 to 1200, which meets the
            // band 300 to 1100.
            int top = cardsHolder.getTop() + card.getTop();
            if (top < visibleBottom && top + card.getHeight() > scrollY) {
                TrackableSection section = (TrackableSection) tag;
                // The flag is set before tracking, so later scrolls skip this section.
                section.viewStatus = true;
                MAnalytics.create().setSegment(true).setCleverTap(true)
                        .trackEvent("Home Section Viewed", section.trackableHashMap);
            }
        }
    }
}
