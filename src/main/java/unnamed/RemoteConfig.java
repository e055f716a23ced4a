package unnamed;

import com.dallezo.traveller.model.AppConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's experiments and feature switches, read from Firebase Remote Config over the in-app
 * defaults below.
 */
public final class RemoteConfig {

    private static RemoteConfig instance;

    private final FirebaseRemoteConfig firebaseConfig;

    private RemoteConfig() {
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        Map<String, Object> defaults = new HashMap<>();
        // Picks the request flow: "form" opens the form screens, any other value the slider.
        defaults.put("request_create_screen", "form");
        defaults.put("destination_list_exp", "default");
        defaults.put("show_google_plus", true);
        // The chat with the agent runs in the app over RTMS, not in a web page.
        defaults.put("rtms_chat", true);
        // The blog experiment's control: no blogs. Its readers parse it without a null check.
        defaults.put("blog_exp", "{\"enable\": false}");
        // QuoteDetailFragment1 reads this without a null check: the control variant it falls back to.
        defaults.put("qdp_pay_cta_flow", "{\"title\":\"BOOK FOR /(%price%)\", \"variationName\":\"Variant 0-Control\", \"type\":\"old\", \"experimentName\":\"EXP_QDP_PAY_FLOW\"}");
        // Local events (the during-trip reminders) are shown unless the server turns them off.
        defaults.put("during_trip_feedback", true);
        // Home's call button dials the "home" entry; the other screens' entries are HomeActivity's fallback.
        defaults.put("no_result_cta", "{\"experiment_name\":\"EXP_NORESULT_CTA\",\"variation_name\":\"Variant 0-Control\",\"data\":["
                + "{\"screen_name\":\"home\",\"to_show\":true,\"cust_care_num\":\"" + AppConfig.HELPLINE_NUMBER + "\"},"
                + "{\"screen_name\":\"search\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"destination\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"package\",\"to_show\":false,\"cust_care_num\":\"5550000000\"},{\"screen_name\":\"pdp\",\"to_show\":false,\"cust_care_num\":\"5550000000\"}]}");
        firebaseConfig.setDefaults(defaults);
    }

    /** The first call installs the defaults; the application does it at start. */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String getString(String key) {
        return firebaseConfig.getString(key);
    }

    public boolean getBoolean(String key) {
        return firebaseConfig.getBoolean(key);
    }
}
