/*
 * Stores the app's user, login session, config, counters, flags, trip state, saved phone numbers
 * and last location under fixed keys in the default SharedPreferences. Each getter falls back to
 * null, 0 or false when nothing is stored. Objects go in as Gson JSON strings and come back
 * decoded. Writes use apply, which updates the in-memory values at once and writes to disk later,
 * so a read right after a save already sees the new value. Many methods are aliases that call one
 * of the others.
 */
package com.dallezo.traveller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dallezo.traveller.model.AppConfig;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.google.gson.Gson;

/**
 * The app's settings and saved state, all in the default shared preferences (NotificationWidget
 * listens there for the notification count).
 */
public class PrefUtils {

    /**
     * These strings are the names on disk; changing one leaves the values saved under the old name
     * unreadable.
     */
    private static final String KEY_USER = "key_user";
    private static final String KEY_LAST_USER_ID = "key_last_user_id";
    private static final String KEY_SESSION = "key_session_token";
    private static final String KEY_APP_CONFIG = "key_app_config";
    private static final String KEY_APP_UPDATE = "key_app_update";
    /**
     * A stored true means the intro has been viewed, so a missing key reads as a first run.
     */
    private static final String KEY_FIRST_RUN = "key_intro_viewed";
    private static final String KEY_RESET_DONE = "key_reset_user_data";
    private static final String KEY_SAVED_SESSION = "key_saved_session";
    private static final String KEY_LAST_ACTIVE = "key_last_active_time";
    private static final String KEY_PERMISSION_PASSED = "key_permission_passed";
    private static final String KEY_CONVERTED_QUOTE = "key_has_converted_quote";
    private static final String KEY_TRIP_STATUS = "key_trip_status";
    private static final String KEY_SLIDER_DATA = "key_slider_data";
    private static final String KEY_SLIDER_TIME = "key_slider_data_time";
    private static final String KEY_PHONE_NUMBERS = "key_phone_numbers";
    private static final String KEY_LOCATION_LAT = "key_location_lat";
    private static final String KEY_LOCATION_LNG = "key_location_lng";
    private static final String KEY_ENDPOINT = "key_endpoint";
    private static final String KEY_EXPERIMENT = "key_experiment_variation";
    private static final String KEY_ADVERTISING_ID = "key_advertising_id";
    /**
     * This is a prefix with the trip id appended, so trip 12 is counted under
     * key_seen_activities_12.
     */
    private static final String KEY_SEEN_ACTIVITIES = "key_seen_activities_";

    private PrefUtils() {
    }

    /**
     * Every accessor goes through the default preferences of the given context, so all keys share
     * one file.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Logged-in user

    public static User getUser(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        // Gson rebuilds the User from the JSON that saveUser stored; a missing key gives null.
        return json == null ? null : new Gson().fromJson(json, User.class);
    }

    public static User getSavedUser(Context context) {
        return getUser(context);
    }

    public static void saveUser(Context context, User user) {
        // Gson writes a null user as the string null, which getUser decodes back to null.
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_USER, new Gson().toJson(user));
        // The last user id is only overwritten by a real user, so saving null keeps the previous
        // id.
        if (user != null) {
            editor.putInt(KEY_LAST_USER_ID, user.id);
        }
        editor.apply();
    }

    /** The id of the user last logged in; kept after logout so stored rows stay attributed. */
    public static int getLastUserId(Context context) {
        return prefs(context).getInt(KEY_LAST_USER_ID, 0);
    }

    // Session cookie, set by the server at login

    public static void saveSessionToken(Context context, String token) {
        prefs(context).edit().putString(KEY_SESSION, token).apply();
    }

    public static String getSessionCookie(Context context) {
        return prefs(context).getString(KEY_SESSION, null);
    }

    public static String getSession(Context context) {
        return getSessionCookie(context);
    }

    public static String getCookie(Context context) {
        return getSessionCookie(context);
    }

    public static String getAuthCookie(Context context) {
        return getSessionCookie(context);
    }

    public static String getLoginToken(Context context) {
        return getSessionCookie(context);
    }

    public static void clearLoginData(Context context) {
        // Only the session cookie is removed; the stored user stays until clearUserData runs.
        prefs(context).edit().remove(KEY_SESSION).apply();
    }

    public static void clearUserData(Context context) {
        // Only these three keys are removed; the session, first-run flag, counters, location and
        // the rest stay.
        prefs(context).edit().remove(KEY_USER).remove(KEY_CONVERTED_QUOTE).remove(KEY_TRIP_STATUS).apply();
    }

    public static void logout(Context context) {
        // logout is the two clears in turn; the last user id, counters and settings survive it.
        clearLoginData(context);
        clearUserData(context);
    }

    public static void clearAll(Context context) {
        // Removes every key, including the last user id, the first-run flag and the experiment
        // variant, so the next reads behave as on a fresh install.
        prefs(context).edit().clear().apply();
    }

    public static void removeKey(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    // First run and one-time reset

    public static boolean isFirstTimeRun(Context context) {
        return !prefs(context).getBoolean(KEY_FIRST_RUN, false);
    }

    public static void setIntroViewed(Context context) {
        prefs(context).edit().putBoolean(KEY_FIRST_RUN, true).apply();
    }

    /** True once the force-update reset has run (see HomeActivity.onCreate). */
    public static boolean shouldResetUserData(Context context) {
        return prefs(context).getBoolean(KEY_RESET_DONE, false);
    }

    public static void markResetUserData(Context context) {
        prefs(context).edit().putBoolean(KEY_RESET_DONE, true).apply();
    }

    // App config and update notice

    public static void saveAppConfig(Context context, AppConfig config) {
        prefs(context).edit().putString(KEY_APP_CONFIG, new Gson().toJson(config)).apply();
    }

    public static AppConfig getAppConfig(Context context) {
        String json = prefs(context).getString(KEY_APP_CONFIG, null);
        // Same pattern as getUser: null when no config has been saved.
        return json == null ? null : new Gson().fromJson(json, AppConfig.class);
    }

    public static void saveAppUpdateData(Context context, String json) {
        prefs(context).edit().putString(KEY_APP_UPDATE, json).apply();
    }

    public static String getAppUpdateData(Context context) {
        // The update notice is stored and returned as the raw string, unparsed.
        return prefs(context).getString(KEY_APP_UPDATE, null);
    }

    // Counters and flags

    public static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static int getIntValue(Context context, String key) {
        // Same read as getCount; both default to 0.
        return prefs(context).getInt(key, 0);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void incrementInt(Context context, String key) {
        // A missing key reads as 0, so the first increment stores 1.
        saveInt(context, key, getIntValue(context, key) + 1);
    }

    /** Counts one more showing of key while fewer than max were counted; says whether it did. */
    public static boolean tryIncrementCount(Context context, String key, int max) {
        // With max 1, the first call reads 0, stores 1 and returns true; every later call reads 1
        // and returns false.
        int count = getCount(context, key);
        if (count >= max) {
            return false;
        }
        saveInt(context, key, count + 1);
        return true;
    }

    public static boolean shouldShowHelp(Context context, String key, int max) {
        // Same as tryIncrementCount: each true answer uses up one of the max showings.
        return tryIncrementCount(context, key, max);
    }

    public static boolean consumeDestWishlistTooltip(Context context) {
        // Each of these keys allows one showing, after which these return false until the key is
        // removed.
        return tryIncrementCount(context, "key_dest_wishlist_tooltip", 1);
    }

    public static boolean consumeChatHeadToolTip(Context context) {
        return tryIncrementCount(context, "key_chat_head_tooltip", 1);
    }

    public static boolean getBoolean(Context context, String key) {
        // A flag never written reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPermissionPassed(Context context, boolean passed) {
        putBoolean(context, KEY_PERMISSION_PASSED, passed);
    }

    public static int getSeenActivityCount(Context context, int tripId) {
        // Counts are kept per trip; a trip never seen reads 0.
        return getIntValue(context, KEY_SEEN_ACTIVITIES + tripId);
    }

    public static void setSeenActivityCount(Context context, int tripId, int count) {
        saveInt(context, KEY_SEEN_ACTIVITIES + tripId, count);
    }

    public static void saveSavedSession(Context context, long time) {
        prefs(context).edit().putLong(KEY_SAVED_SESSION, time).apply();
    }

    public static void setLastActiveTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_ACTIVE, time).apply();
    }

    /** The A/B variant of the package list, fixed once per install. */
    public static int getExperimentVariations(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_EXPERIMENT)) {
            // Math.random() lies in [0, 1), so doubling and truncating it gives 0 or 1; storing
            // the result keeps the same variant on every later call.
            prefs.edit().putInt(KEY_EXPERIMENT, (int) (Math.random() * 2)).apply();
        }
        // The 0 default is not reached after the write above, since apply has already updated the
        // in-memory values.
        return prefs.getInt(KEY_EXPERIMENT, 0);
    }

    public static String getGoogleAdvertisingId(Context context) {
        return prefs(context).getString(KEY_ADVERTISING_ID, null);
    }

    public static void saveGoogleAdvertisingId(Context context, String id) {
        // Passing null removes the stored id, as putString with null does in SharedPreferences.
        prefs(context).edit().putString(KEY_ADVERTISING_ID, id).apply();
    }

    /** Debug builds only: the backend to use from the next start on. */
    public static void setEndpoint(Context context, String url) {
        prefs(context).edit().putString(KEY_ENDPOINT, url).apply();
    }

    public static String getEndpoint(Context context) {
        return prefs(context).getString(KEY_ENDPOINT, null);
    }

    // Trips

    public static void setHasConvertedQuote(Context context, boolean converted) {
        putBoolean(context, KEY_CONVERTED_QUOTE, converted);
    }

    public static boolean hasConvertedQuote(Context context) {
        return getBoolean(context, KEY_CONVERTED_QUOTE);
    }

    /** Status of the user's latest requested trip, as the trip list last reported it. */
    public static String getTripStatus(Context context) {
        return prefs(context).getString(KEY_TRIP_STATUS, null);
    }

    public static void saveTripStatus(Context context, String status) {
        prefs(context).edit().putString(KEY_TRIP_STATUS, status).apply();
    }

    public static void saveSliderData(Context context, RequestedUserData data) {
        prefs(context).edit().putString(KEY_SLIDER_DATA, new Gson().toJson(data)).apply();
    }

    public static RequestedUserData getSliderData(Context context) {
        String json = prefs(context).getString(KEY_SLIDER_DATA, null);
        // Null until saveSliderData has run once.
        return json == null ? null : new Gson().fromJson(json, RequestedUserData.class);
    }

    /** The slider submission saved last, which a deferred submit sends. */
    public static RequestedUserData getTripData(Context context) {
        return getSliderData(context);
    }

    public static void saveSliderDataTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_SLIDER_TIME, time).apply();
    }

    public static long getSliderDataTime(Context context) {
        return prefs(context).getLong(KEY_SLIDER_TIME, 0);
    }

    // Phone numbers entered before, comma separated, newest first

    public static void saveNumbers(Context context, String phone) {
        String numbers = getNumbers(context);
        if (TextUtils.isEmpty(numbers)) {
            // With nothing stored, the number becomes the whole list.
            numbers = phone;
        } else if (!("," + numbers + ",").contains("," + phone + ",")) {
            numbers = phone + "," + numbers;
        }
        prefs(context).edit().putString(KEY_PHONE_NUMBERS, numbers).apply();
    }

    public static String getNumbers(Context context) {
        return prefs(context).getString(KEY_PHONE_NUMBERS, null);
    }

    public static String getSavedPhoneNumbers(Context context) {
        return getNumbers(context);
    }

    // Last known location

    public static void saveLocation(Context context, Location location) {
        // SharedPreferences has no double type, so the coordinates go in as strings;
        // String.valueOf and Double.parseDouble round-trip a double exactly.
        prefs(context).edit()
                .putString(KEY_LOCATION_LAT, String.valueOf(location.getLatitude()))
                .putString(KEY_LOCATION_LNG, String.valueOf(location.getLongitude()))
                .apply();
    }

    public static Location getLocation(Context context) {
        SharedPreferences prefs = prefs(context);
        String lat = prefs.getString(KEY_LOCATION_LAT, null);
        String lng = prefs.getString(KEY_LOCATION_LNG, null);
        // Both coordinates must be present; otherwise there is no saved location and null is
        // returned.
        if (lat == null || lng == null) {
            return null;
        }
        // The provider name only marks the Location as rebuilt from preferences; time, accuracy
        // and the other fields are not restored.
        Location location = new Location("saved");
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        return location;
    }
}
