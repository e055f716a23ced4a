/*
 * Builds a single service call for a requested trip: a cancel that carries cancelRequest, or a
 * reactivation, as the cancel flag chooses.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.CancelRequest;

import rx.Observable;

/** Cancels a requested trip (with the reasons in CancelRequest) or reactivates it. */
public class TripRequest extends ApiRequest<APIResponse> {

    private final String email;
    private final int tripId;
    private final CancelRequest cancelRequest;
    private final boolean cancel;

    public TripRequest(String email, int tripId, CancelRequest cancelRequest, boolean cancel) {
        this.email = email;
        this.tripId = tripId;
        this.cancelRequest = cancelRequest;
        this.cancel = cancel;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        // Both calls pass the e-mail with "put" appended. cancelRequest is read only on the cancel
        // branch, so a reactivation never uses it.
        return cancel
                ? getService().cancelTrip(email + "put", tripId, cancelRequest)
                : getService().reactivateTrip(email + "put", tripId);
    }
}
