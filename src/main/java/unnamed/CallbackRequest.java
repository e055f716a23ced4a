package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestCallback;

import rx.Observable;

/**
 * Asks the helpline to call the traveller at a given time. key names the call for the TT-Mobile
 * digest (the user's email and "post").
 */
public class CallbackRequest extends ApiRequest<APIResponse> {

    private final String key;
    private final RequestCallback request;

    public CallbackRequest(String key, RequestCallback request) {
        this.key = key;
        this.request = request;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().requestCallback(key, request);
    }
}
