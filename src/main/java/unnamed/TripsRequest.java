package unnamed;

import com.dallezo.traveller.model.UserRequestedTrip;

import rx.Observable;

/**
 * The user's requested trips with prices in the given currency; bookings is set by the bookings
 * screen.
 */
public class TripsRequest extends ApiRequest<UserRequestedTrip.List> {

    private final boolean bookings;
    private final String currency;

    public TripsRequest(boolean bookings, String currency) {
        this.bookings = bookings;
        this.currency = currency;
    }

    @Override
    protected Observable<UserRequestedTrip.List> createObservable() {
        return getService().getTrips(bookings, currency);
    }
}
