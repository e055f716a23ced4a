/*
 * Builds one MAEvent through chained setters that flag which analytics destinations to use, then
 * hands it to AnalyticsManager when trackEvent is called. Each instance keeps its own event, so
 * values from repeated trackEvent calls on one instance accumulate.
 */
package com.dallezo.traveller.utils;

import com.segment.analytics.Options;
import com.dallezo.traveller.model.MAEvent;

import java.util.Map;

public class MAnalytics implements Analytics {
    private MAEvent event = new MAEvent();

    public static MAnalytics create() {
        return new MAnalytics();
    }

    public MAnalytics setFacebook(boolean facebook) {
        event.facebook = facebook;
        return this;
    }

    public MAnalytics setSingular(boolean singular) {
        event.singular = singular;
        return this;
    }

    public MAnalytics setApsalar(boolean apsalar) {
        event.apsalar = apsalar;
        return this;
    }

    public MAnalytics setCleverTap(boolean clevertap) {
        event.cleverTap = clevertap;
        return this;
    }

    public MAnalytics setSegment(boolean segment) {
        event.segment = segment;
        return this;
    }

    public void trackEvent(String eventKey, Map<String, Object> eventValues) {
        event.propertyKey = eventKey;
        // On the first call, actionMap becomes the caller's own map. Later calls on the same
        // instance then putAll into that same map.
        if (event.actionMap != null) {
            event.actionMap.putAll(eventValues);
        } else {
            event.actionMap = eventValues;
        }
        LogUtils.debug("AnalyticsManager", event.toString());

        dispatchEvent(event);
    }

    private void dispatchEvent(MAEvent event) {
        Options options = new Options();
        // The Segment Options enable or disable the CleverTap integration from the flag set by
        // setCleverTap. Here this.event and the parameter are the same object.
        options.setIntegration("CleverTap", this.event.cleverTap);

        event.integrationOptions = options;
        AnalyticsManager.getInstance().trackEvent(event, true);
    }

}
