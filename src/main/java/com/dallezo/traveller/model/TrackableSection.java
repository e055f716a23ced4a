/*
 * Holds a viewStatus flag together with a TrackableHashMap for one section.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.TrackableHashMap;

public class TrackableSection {

    public boolean viewStatus;
    public TrackableHashMap trackableHashMap;
}
