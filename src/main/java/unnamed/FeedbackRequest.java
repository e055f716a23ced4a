/*
 * Holds a trip id, an email and a JSON feedback body until ApiRequest asks for its observable,
 * then passes all three to the service's trip feedback call.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Sends why the traveller left a requested trip ({"feedback", "other_reason"}).
 */
public class FeedbackRequest extends ApiRequest<APIResponse> {

    private final int tripId;
    private final String email;
    private final JsonObject feedback;

    public FeedbackRequest(int tripId, String email, JsonObject feedback) {
        this.tripId = tripId;
        this.email = email;
        this.feedback = feedback;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        // The service gets the email with "post" appended, not the bare address.
        return getService().sendTripFeedback(email + "post", tripId, feedback);
    }
}
