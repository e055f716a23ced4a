package unnamed;

import com.airbnb.epoxy.SimpleEpoxyAdapter;

/**
 * Adapter of the content list under a JutsuView gallery. JutsuView puts its related-packages group
 * in front of the first model, so the list must hold at least one model when it is handed over.
 */
public class ContentEpoxyAdapter extends SimpleEpoxyAdapter {
}
