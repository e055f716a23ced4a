package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Sets a new password with the token of a reset link ({"reset_password_token", "password",
 * "password_confirmation"}). key names the call for the TT-Mobile digest.
 */
public class ResetPasswordRequest extends ApiRequest<APIResponse> {

    private final String key;
    private final JsonObject reset;

    public ResetPasswordRequest(String key, JsonObject reset) {
        this.key = key;
        this.reset = reset;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().resetPassword(key, reset);
    }
}
