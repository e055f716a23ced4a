/*
 * Sends the profile fields in the given User.UpdateUser through the service; the observable yields
 * the same type back.
 */
package unnamed;

import com.dallezo.traveller.model.User;

import rx.Observable;

/**
 * Saves the signed-in user's profile.
 */
public class UpdateUserRequest extends ApiRequest<User.UpdateUser> {

    private final User.UpdateUser user;

    public UpdateUserRequest(User.UpdateUser user) {
        this.user = user;
    }

    @Override
    protected Observable<User.UpdateUser> createObservable() {
        return getService().updateUser(user);
    }
}
