package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Declines a quote ("decline", with a reason code and free text) or takes it up again
 * ("reactivate"); status is the quote status asked for (8, declined).
 */
public class QuoteStatusRequest extends ApiRequest<APIResponse> {

    private final int tripId;
    private final int quoteId;
    private final String action;
    private final int status;
    private final int reason;
    private final String otherReason;

    public QuoteStatusRequest(int tripId, int quoteId, String action, int status, int reason, String otherReason) {
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.action = action;
        this.status = status;
        this.reason = reason;
        this.otherReason = otherReason;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("reason", reason);
        body.addProperty("other_reason", otherReason);
        return getService().changeQuoteStatus(tripId, quoteId, action, body);
    }
}
