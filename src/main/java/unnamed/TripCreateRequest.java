package unnamed;

import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.slider.RequestCreateUserData;
import com.dallezo.traveller.model.slider.RequestedUserData;

import rx.Observable;

/**
 * Creates a requested trip from the request form (tripId -1), or updates the one with tripId;
 * either is answered with NewTripCreated. Built from slider data saved for a later submit, it
 * submits that instead and is answered with ResWrapper&lt;TripCreateResult&gt;, hence T.
 */
public class TripCreateRequest<T> extends ApiRequest<T> {

    private final RequestedTripCreateData data;
    private final String email;
    private final int tripId;
    private final RequestedUserData savedTrip;

    public TripCreateRequest(RequestedTripCreateData data, String email, int tripId) {
        this.data = data;
        this.email = email;
        this.tripId = tripId;
        this.savedTrip = null;
    }

    public TripCreateRequest(RequestedUserData savedTrip) {
        this.data = null;
        this.email = null;
        this.tripId = -1;
        this.savedTrip = savedTrip;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Observable<T> createObservable() {
        Observable<?> call;
        if (savedTrip != null) {
            call = getService().submitSavedTrip(RequestCreateUserData.fromUserData(savedTrip));
        } else if (tripId > 0) {
            call = getService().updateTrip(email + "put", tripId, data);
        } else {
            call = getService().createTrip(email + "post", data);
        }
        return (Observable<T>) call;
    }

    /**
     * The key screens run this request under with ApiClient: one per user and trip (or per saved
     * slider data), so a form sent again picks up the answer of the first send.
     */
    public String getCacheKey() {
        if (savedTrip != null) {
            return "TripCreateRequest_saved_" + System.identityHashCode(savedTrip);
        }
        return "TripCreateRequest_" + email + "_" + tripId;
    }
}
