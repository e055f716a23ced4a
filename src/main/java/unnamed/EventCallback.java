package unnamed;

/**
 * Receives the events of a store it subscribed to (TravellerApplication.TripStore).
 */
public interface EventCallback {

    void onEvent(Object event);

    void onError(Throwable error);

    void onComplete();
}
