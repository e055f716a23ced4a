package unnamed;

import rx.Observable;

/**
 * Mails a password reset link to the user with this email.
 */
public class ForgotPasswordRequest extends ApiRequest<ApiResult> {

    private final String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }

    @Override
    protected Observable<ApiResult> createObservable() {
        return getService().sendPasswordReset(email);
    }
}
