/*
 * Holds a destination category mapped from JSON by Gson, with snake_case keys renamed through
 * @SerializedName, and exposes it through Searchable, where getType returns recentSearchType.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Autils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category implements Searchable {


    @Expose
    public int id;

    @Expose
    public String name;

    @Expose
    public int agents;

    @Expose
    @SerializedName(value= "destination_count")
    public int destinationCount;

    @Expose
    @SerializedName(value= "cloud_images")
    public List<CloudImage> cloudImages = new ArrayList<CloudImage>(1);

    public boolean isWeekendGetaway;

    public int recentSearchType;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        return recentSearchType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        // The analytics category is a label that Autils derives from the name; value is a fixed
        // count of 1.
        attributes.put("category", Autils.destinationListTypeLabel(name));
        attributes.put("value", 1);
        return attributes;
    }

    /**
     * A named subclass of ArrayList<Category> gives Gson a concrete type for a JSON array of
     * categories.
     */
    public static class CategoryResponse extends ArrayList<Category> {
    }
}
