/*
 * Accepts a best-price offer by passing the trip and quote ids to the service's answerBestPrice
 * with true, the only difference from the decline request.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;

import rx.Observable;

/**
 * Accepts the best-price offer made on a quote.
 */
public class BestPriceAcceptRequest extends ApiRequest<APIResponse> {

    private final int tripId;
    private final int quoteId;

    public BestPriceAcceptRequest(int tripId, int quoteId) {
        this.tripId = tripId;
        this.quoteId = quoteId;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().answerBestPrice(tripId, quoteId, true);
    }
}
