/*
 * Signs in with either email and password or a social account, then stores the returned user after
 * a successful answer. Each public constructor fills exactly one of the two sources.
 */
package unnamed;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.FBUser;
import com.dallezo.traveller.model.GoogleUser;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.model.SocialUser;
import com.dallezo.traveller.utils.PrefUtils;

import rx.Observable;
import rx.functions.Action1;

/**
 * Signs in with a Google or Facebook account, or with an email and password. The server sets the
 * session cookie (NetworkService keeps it); a successful answer's user becomes the session's user.
 */
public class LoginRequest extends ApiRequest<LoginAPIResponse> {

    private final SocialUser socialUser;
    private final LoginInfo loginInfo;

    public LoginRequest(GoogleUser user) {
        this(user, null);
    }

    public LoginRequest(FBUser user) {
        this(user, null);
    }

    public LoginRequest(LoginInfo loginInfo) {
        this(null, loginInfo);
    }

    private LoginRequest(SocialUser socialUser, LoginInfo loginInfo) {
        this.socialUser = socialUser;
        this.loginInfo = loginInfo;
    }

    @Override
    protected Observable<LoginAPIResponse> createObservable() {
        // Login info wins when present, and the social user is used otherwise. The constructors
        // set only one of them.
        Observable<LoginAPIResponse> login = loginInfo != null
                ? getService().signIn(loginInfo)
                : getService().socialSignIn(socialUser);
        // doOnNext stores the user as each answer passes through, before subscribers see it.
        // Nothing is stored on an error.
        return login.doOnNext(new Action1<LoginAPIResponse>() {
            @Override
            public void call(LoginAPIResponse response) {
                // Boolean.TRUE.equals treats a null success flag as failure, and an answer without
                // a user is not stored.
                if (response != null && Boolean.TRUE.equals(response.success) && response.user != null) {
                    PrefUtils.saveUser(TravellerApplication.getInstance(), response.user);
                }
            }
        });
    }
}
