package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestCallBackDetail;

import rx.Observable;

/**
 * Asks the agent of a quote to call the traveller back, with the option picked in the dialog.
 */
public class CallBackRequest extends ApiRequest<APIResponse> {

    private final int tripId;
    private final int quoteId;
    private final RequestCallBackDetail detail;

    public CallBackRequest(int tripId, int quoteId, RequestCallBackDetail detail) {
        this.tripId = tripId;
        this.quoteId = quoteId;
        this.detail = detail;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().requestQuoteCallback(tripId, quoteId, detail);
    }
}
