package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.PrefUtils;

/**
 * The login session: the session cookie the server sets, and the user it belongs to. Both live in
 * PrefUtils, so the session outlasts the process.
 * <p>
 * A sign-in's answer sets the cookie on the network thread, but the sign-in code saves its user
 * later, on the main thread, after signing out a previous user (which erases the stored cookie).
 * So the new cookie is held here, and sent with each call, until a user is saved; only then is it
 * stored, so the app never holds a stored session without its user.
 */
public class SessionStore {

    private static final SessionStore instance = new SessionStore();

    private volatile String newSession;

    // Kept here: SharedPreferences holds its listeners weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener keepWithUser =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // "key_user" is where PrefUtils saves the user; clearing it (a sign-out) keeps nothing.
            String held = newSession;
            if ("key_user".equals(key) && held != null && getUser() != null) {
                setSessionCookie(held);
            }
        }
    };

    private SessionStore() {
    }

    public static SessionStore getInstance() {
        return instance;
    }

    public void setSessionCookie(String cookie) {
        newSession = null;
        PrefUtils.saveSessionToken(TravellerApplication.getInstance(), cookie);
    }

    /** A session an answer set: held until a user is saved; an ended one (null) is stored at once. */
    public void setNewSession(String cookie) {
        if (cookie == null) {
            setSessionCookie(null);
        } else {
            newSession = cookie;
            PreferenceManager.getDefaultSharedPreferences(TravellerApplication.getInstance())
                    .registerOnSharedPreferenceChangeListener(keepWithUser);
        }
    }

    public String getSessionCookie() {
        String held = newSession;
        return held != null ? held : PrefUtils.getSessionCookie(TravellerApplication.getInstance());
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
