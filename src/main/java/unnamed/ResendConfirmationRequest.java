/*
 * Wraps one service call: createObservable asks the shared service to resend for the trip id fixed
 * at construction.
 */
package unnamed;

import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Mails the confirmation of a requested trip again.
 */
public class ResendConfirmationRequest extends ApiRequest<JsonObject> {

    private final int tripId;

    public ResendConfirmationRequest(int tripId) {
        this.tripId = tripId;
    }

    @Override
    protected Observable<JsonObject> createObservable() {
        return getService().resendConfirmation(tripId);
    }
}
