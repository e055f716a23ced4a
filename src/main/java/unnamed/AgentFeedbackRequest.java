/*
 * Request that posts a trip feedback object to the service, with the trip id and with "post"
 * appended to the email; the fields are fixed at construction, and createObservable makes the
 * call.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.TripFeedback;

import rx.Observable;

/**
 * Sends the traveller's review of the agent who handled a trip.
 */
public class AgentFeedbackRequest extends ApiRequest<APIResponse> {

    private final String email;
    private final int tripId;
    private final TripFeedback feedback;

    public AgentFeedbackRequest(String email, int tripId, TripFeedback feedback) {
        this.email = email;
        this.tripId = tripId;
        this.feedback = feedback;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().sendAgentFeedback(email + "post", tripId, feedback);
    }
}
