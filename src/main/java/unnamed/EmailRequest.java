package unnamed;

import com.dallezo.traveller.model.APIResponse;

import rx.Observable;

/**
 * Signs the user with this email out on the server.
 */
public class EmailRequest extends ApiRequest<APIResponse> {

    private final String email;

    public EmailRequest(String email) {
        this.email = email;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().signOut(email);
    }
}
