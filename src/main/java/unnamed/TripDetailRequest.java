package unnamed;

import com.dallezo.traveller.model.UserRequestedTrip;

import rx.Observable;

/**
 * One of the user's requested trips, with prices in the given currency.
 */
public class TripDetailRequest extends ApiRequest<UserRequestedTrip> {

    private final int tripId;
    private final String currency;

    public TripDetailRequest(int tripId, String currency) {
        this.tripId = tripId;
        this.currency = currency;
    }

    @Override
    protected Observable<UserRequestedTrip> createObservable() {
        return getService().getTrip(tripId, currency);
    }
}
