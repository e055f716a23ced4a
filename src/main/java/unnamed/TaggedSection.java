package unnamed;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;

/**
 * A section of the quote page that a link or filter can scroll to by its key, such as "hotels".
 */
public abstract class TaggedSection<T extends EpoxyHolder> extends EpoxyModelWithHolder<T> {

    public String sectionKey;

    public String getSectionKey() {
        return sectionKey;
    }
}
