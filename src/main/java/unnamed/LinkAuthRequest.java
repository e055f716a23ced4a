package unnamed;

import com.dallezo.traveller.model.LoginAPIResponse;

import java.util.Map;

import rx.Observable;

/**
 * Signs in with the query parameters of a magic login link.
 */
public class LinkAuthRequest extends ApiRequest<LoginAPIResponse> {

    private final Map<String, String> linkParams;

    public LinkAuthRequest(Map<String, String> linkParams) {
        this.linkParams = linkParams;
    }

    @Override
    protected Observable<LoginAPIResponse> createObservable() {
        return getService().linkSignIn(linkParams);
    }
}
