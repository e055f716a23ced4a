package unnamed;

import java.util.Map;

/**
 * A model whose attributes are merged into a tracked event (see EventObject).
 */
public interface Trackable {
    Map<String, Object> getTrackableAttributes();
}
