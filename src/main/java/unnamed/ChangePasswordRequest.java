/*
 * Sends the password change body, exactly as the caller built it, to the service's changePassword;
 * the request keeps only that JsonObject.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * Changes the signed-in user's password: {"user": {"current_password", "password",
 * "password_confirmation"}}.
 */
public class ChangePasswordRequest extends ApiRequest<APIResponse> {

    private final JsonObject change;

    public ChangePasswordRequest(JsonObject change) {
        this.change = change;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().changePassword(change);
    }
}
