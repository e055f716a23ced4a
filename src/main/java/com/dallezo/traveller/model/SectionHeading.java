package com.dallezo.traveller.model;

/**
 * A tab of the quote page's section strip. position is the list position the tab scrolls to,
 * viewId the id of the tab's view, tabIndex its 1-based rank for analytics.
 */
public class SectionHeading {

    private final String title;
    private final int position;
    private final int viewId;
    private final int tabIndex;

    public SectionHeading(String title, int position, int viewId, int tabIndex) {
        this.title = title;
        this.position = position;
        this.viewId = viewId;
        this.tabIndex = tabIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
