package unnamed;

/**
 * Told where a detail screen's title sits in the window, so that the screen can fade its toolbar
 * title in once the title scrolls under it.
 */
public interface TitleOffsetChangeListener {

    /** location is the title's window position, as View.getLocationInWindow gives it. */
    void onOffsetChanged(int[] location);
}
