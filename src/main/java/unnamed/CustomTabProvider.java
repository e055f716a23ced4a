package unnamed;

import android.view.View;

/**
 * Custom tabs for SlidingTabLayout, implemented by a pager adapter that draws its own tabs.
 */
public interface CustomTabProvider {

    /**
     * Fills tab for the page at position and colours it (color is the selected or the plain title
     * colour). A negative position asks for the colour only.
     */
    void bindTab(View tab, int position, int color);

    /** The tab view for the page at position, or null for the layout's own tab. */
    View createTabView(int position);
}
