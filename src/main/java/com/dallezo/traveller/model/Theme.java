/*
 * Maps a theme's name, large_image and id from JSON and exposes them through Searchable. The
 * search type comes from recentSearchType, and isWeekendGetaway has no JSON mapping.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Autils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Theme implements Searchable {
    @Expose
    public String name;

    @Expose
    @SerializedName(value = "large_image")
    public String largeImage;

    @Expose
    public int id;

    public int recentSearchType;

    public boolean isWeekendGetaway;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return recentSearchType;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("category", Autils.destinationListTypeLabel(name));
        attrs.put("value", 1);
        return attrs;
    }


    /**
     * A concrete ArrayList subclass lets a JSON array of themes be deserialized by naming this
     * class, with no generic type token.
     */
    public static class ThemeResponse extends ArrayList<Theme> {
    }
}
