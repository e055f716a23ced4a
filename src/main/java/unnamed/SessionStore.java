package unnamed;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.PrefUtils;

/**
 * The login session: the session cookie the server sets, and the user it belongs to. Both live in
 * PrefUtils, so the session outlasts the process.
 */
public class SessionStore {

    private static final SessionStore instance = new SessionStore();

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public void setSessionCookie(String cookie) {
        PrefUtils.saveSessionToken(TravellerApplication.getInstance(), cookie);
    }

    public String getSessionCookie() {
        return PrefUtils.getSessionCookie(TravellerApplication.getInstance());
    }

    public String getSession() {
        return getSessionCookie();
    }

    public String getAuthToken() {
        return getSessionCookie();
    }

    public User getUser() {
        return PrefUtils.getUser(TravellerApplication.getInstance());
    }

    public User getCurrentUser() {
        return getUser();
    }
}
