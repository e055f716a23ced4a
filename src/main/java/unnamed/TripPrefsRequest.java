package unnamed;

import com.dallezo.traveller.model.slider.RequestedTripPrefs;

import rx.Observable;

/**
 * The cards of the slider flow for a trip to the given destinations (names, comma separated).
 */
public class TripPrefsRequest extends ApiRequest<RequestedTripPrefs> {

    private final String destinations;

    public TripPrefsRequest(String destinations) {
        this.destinations = destinations;
    }

    @Override
    protected Observable<RequestedTripPrefs> createObservable() {
        return getService().getTripPrefs(destinations);
    }
}
