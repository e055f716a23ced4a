package com.dallezo.traveller.utils;

import android.content.Context;
import android.location.Location;

import com.clevertap.android.sdk.CleverTapAPI;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.MAEvent;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;

import java.util.UUID;

/**
 * Sends the app's analytics events to Segment and to CleverTap.
 */
public class AnalyticsManager {

    /** CleverTap profile property listing the campaigns still to reach the user. */
    public static final String UTM_CAMPAIGN_KEY = "utm_campaign";

    // One id for the whole app process, shared by the screen calls and the events sent in it.
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private static AnalyticsManager instance;

    private final Analytics segment;
    private final CleverTapAPI cleverTap;

    private AnalyticsManager(Context context) {
        segment = Analytics.with(context);
        cleverTap = CleverTapAPI.getDefaultInstance(context);
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager(TravellerApplication.getInstance());
        }
        return instance;
    }

    public static String getSessionId() {
        return SESSION_ID;
    }

    public CleverTapAPI getClevertap() {
        return cleverTap;
    }

    /**
     * Sends event.propertyKey with event.actionMap (plus the session id when withSession is set)
     * through Segment, which hands it on to the destinations the event's flags enable. This build
     * has no Segment CleverTap destination, so the CleverTap copy is pushed here.
     */
    public void trackEvent(MAEvent event, boolean withSession) {
        if (!event.segment) {
            return;
        }
        Properties properties = new Properties();
        if (event.actionMap != null) {
            properties.putAll(event.actionMap);
        }
        if (withSession) {
            properties.put("session_id", SESSION_ID);
        }
        Options options = event.integrationOptions != null ? event.integrationOptions : new Options();
        options.setIntegration("Facebook App Events", event.facebook);
        options.setIntegration("Singular", event.singular || event.apsalar);
        segment.track(event.propertyKey, properties, options);
        if (event.cleverTap && cleverTap != null) {
            cleverTap.pushEvent(event.propertyKey, properties);
        }
    }

    /** Returns false when no CleverTap instance takes the location, so the caller tries again later. */
    public boolean updateLocation(Location location) {
        if (cleverTap == null) {
            return false;
        }
        cleverTap.setLocation(location);
        return true;
    }

    /** Removes value from the multi-value profile property key, e.g. a campaign that has reached the user. */
    public void stripFromProperty(String key, String value) {
        if (cleverTap != null) {
            cleverTap.removeMultiValueForKey(key, value);
        }
    }
}
