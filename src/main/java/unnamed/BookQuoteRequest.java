package unnamed;

import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Books a quote of a requested trip, moving it to the given quote status (2, accepted).
 */
public class BookQuoteRequest extends ApiRequest<JsonObject> {

    private final int tripId;
    private final int quoteId;
    private final int status;

    public BookQuoteRequest(int tripId, int quoteId, int status) {
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.status = status;
    }

    @Override
    protected Observable<JsonObject> createObservable() {
        return getService().bookQuote(tripId, quoteId, status);
    }
}
