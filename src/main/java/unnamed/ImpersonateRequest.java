package unnamed;

import com.dallezo.traveller.model.LoginAPIResponse;

import rx.Observable;

/**
 * Signs an admin in as the user with this email.
 */
public class ImpersonateRequest extends ApiRequest<LoginAPIResponse> {

    private final String email;

    public ImpersonateRequest(String email) {
        this.email = email;
    }

    @Override
    protected Observable<LoginAPIResponse> createObservable() {
        return getService().impersonate(email);
    }
}
