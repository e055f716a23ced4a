/*
 * Declares one callback, onExpViewed, which receives a TrackableHashMap of properties.
 */
package com.dallezo.traveller.utils;

public interface ExpViewedInterface {
    public void onExpViewed(TrackableHashMap properties);
}
