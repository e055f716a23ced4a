package unnamed;

import android.os.Bundle;

/**
 * A card that holds a view with a lifecycle of its own, such as a map, and so needs the host
 * fragment's callbacks. TripCardsAdapter forwards them to each card registered with
 * addLifecycleModel. Every call does nothing by default, so a card overrides only the ones its
 * views need.
 */
public interface LifecycleAwareModel {

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onLowMemory() {
    }

    default void onSaveState(Bundle outState) {
    }

    /**
     * savedState is null on a fresh start.
     */
    default void onRestoreState(Bundle savedState) {
    }
}
