/*
 * A string-keyed HashMap of analytics attributes that serves as its own Trackable attribute map.
 * buildUpon starts an empty map, and each fluent method puts one value under a fixed key and
 * returns the same map, so calls chain, for example buildUpon().label("x").funnelStep(2) holds
 * "label"→"x" and "funnel_step"→2. A repeated call overwrites the earlier value for that key.
 */
package com.dallezo.traveller.utils;

import java.util.HashMap;
import java.util.Map;

import unnamed.Trackable;

public class TrackableHashMap extends HashMap<String, Object> implements Trackable {

    @Override
    public Map<String, Object> getTrackableAttributes() { return this; }

    public static TrackableHashMap buildUpon() {
        return new TrackableHashMap();
    }

    /**
     * Copies every entry of the given map into this one; entries that share a key overwrite
     * existing values. Passing null makes HashMap.putAll throw a NullPointerException.
     */
    public TrackableHashMap eventProps(TrackableHashMap eventProps) {
        this.putAll(eventProps);
        return this;
    }

    public TrackableHashMap eventOriginUri(String eventOriginUri) {
        this.put("event_origin_uri", eventOriginUri);
        return this;
    }

    public TrackableHashMap funnelStep(int funnelStep) {
        // The int is autoboxed to an Integer value; expId, faqRank and faqTotalQuestion store
        // Integers the same way.
        this.put("funnel_step", funnelStep);
        return this;
    }

    public TrackableHashMap label(String label) {
        this.put("label", label);
        return this;
    }

    public TrackableHashMap discount(double discount){
        // Stored as a boxed Double.
        this.put("discount", discount);
        return this;
    }

    public TrackableHashMap discountType(String discountType){
        this.put("discount_type", discountType);
        return this;
    }

    public TrackableHashMap discountSource(String discountSource){
        this.put("discount_source", discountSource);
        return this;
    }

    public TrackableHashMap expName(String expName) {
        this.put("experiment_name", expName);
        return this;
    }

    public TrackableHashMap variationName(String variationName) {
        this.put("variation_name", variationName);
        return this;
    }

    public TrackableHashMap expId(int expId) {
        this.put("experiment_id", expId);
        return this;
    }

    public TrackableHashMap integrationName(String name) {
        this.put("context_integration_name", name);
        return this;
    }

    public TrackableHashMap integrationVersion(String version) {
        this.put("context_integration_version", version);
        return this;
    }

    public TrackableHashMap category(String category) {
        this.put("category", category);
        return this;
    }

    public TrackableHashMap faqRank(int rank) {
        // The key keeps the capital F as written; lookups must use "Faq_rank" exactly.
        put("Faq_rank", rank);
        return this;
    }

    public TrackableHashMap faqTotalQuestion(int faqTotalQuestion) {
        put("Faq_total_ques", faqTotalQuestion);
        return this;
    }

    public TrackableHashMap pageFullName(String pageFullName) {
        put("page_fullname", pageFullName);
        return this;
    }
}
