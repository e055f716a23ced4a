/*
 * Contract for searchable items, giving id, name and type code, and also tracked for analytics.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;

import unnamed.Trackable;

public interface Searchable extends Trackable, Analytics {
    /**
     * One of the values getType may return.
     */
    public static final int TYPE_RECENT_SEARCHED = 1;

    public int getId();

    public String getName();

    public int getType();
}
