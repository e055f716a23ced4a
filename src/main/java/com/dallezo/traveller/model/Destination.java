/*
 * Holds one travel destination as parsed from JSON and exposes it through name, type and id
 * accessors and an analytics attribute map. Equality and hashing use only the id, so two objects
 * with the same id count as the same destination in sets and maps, whatever their other fields
 * hold. It also carries static comparators by name and by id. Small holder types cover JSON that
 * supplies destinations as an object with a list, a single wrapped object, or a bare array.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import unnamed.Trackable;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model to represent a Destination
 */
public class Destination implements Trackable, Searchable, Analytics, Serializable {

    /**
     * Gson reads this from either "image" or "img" and writes it as "image". The other fields with
     * alternate names behave the same way.
     */
    @Expose
    @SerializedName(value = "image", alternate = "img")
    public String largeImage;

    @Expose
    @SerializedName(value = "latitude", alternate = "lat")
    public float latitude;

    @Expose
    @SerializedName(value = "agent_count", alternate = "agents")
    public int agentsCount;

    @Expose
    @SerializedName(value = "max_budget", alternate = "max_b")
    public int maxBudget;

    @Expose
    @SerializedName(value = "description")
    public String description;

    @Expose
    @SerializedName(value = "min_days")
    public int minDays;

    public boolean isWished;

    @Expose
    @SerializedName(value = "is_visa_required")
    public boolean isVisaRequired;

    @Expose
    @SerializedName(value = "max_days")
    public int maxDays;

    //Variable to save type of search
    public int recentSearchType;

    @Expose
    @SerializedName(value = "name")
    public String name;

    public String currency = "Rupee";

    @Expose
    @SerializedName(value = "id")
    public int id;

    @Expose
    @SerializedName(value = "min_budget", alternate = "min_b")
    public int minBudget;

    @Expose
    @SerializedName(value = "bookings_count", alternate = "bookings")
    public int bookings;

    @Expose
    @SerializedName(value = "passage_details")
    public HowToReach howToReach;

    @Expose
    @SerializedName(value = "best_time_to_visit", alternate = "bttv")
    public String best_time_to_visit;

    @Expose
    @SerializedName(value = "longitude", alternate = "lon")
    public float longitude;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getType() {
        // Returns whatever was stored in recentSearchType, which is 0 unless it was set.
        return recentSearchType;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, which agrees with hashCode: two objects with id 42 are equal and both
        // hash to 42.
        return obj instanceof Destination && id == ((Destination) obj).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static Comparator<Destination> sortByName = new Comparator<Destination>() {
        @Override
        public int compare(Destination lhs, Destination rhs) {
            // Orders by getName using String.compareTo, which is case-sensitive, so "Zanzibar"
            // sorts before "agra".
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    public static Comparator<Destination> sortById = new Comparator<Destination>() {
        @Override
        public int compare(Destination lhs, Destination rhs) {
            return lhs.id - rhs.id;
        }
    };

    /**
     * Gives a concrete type for a JSON array of destinations.
     */
    public static class DestinationResponse extends ArrayList<Destination> {
    }

    /**
     * Matches JSON of the form {"destinations": [...]}; the list starts empty.
     */
    public static class Destinations {
        @Expose
        @SerializedName(value = "destinations")
        public ArrayList<Destination> destinations = new ArrayList<>();
    }

    public static class DestinationWrapper {
        @SerializedName(value = "destination")
        public Destination destination;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public Map<String, Object> getTrackableAttributes() {
        Map<String, Object> map = new HashMap<>();
        map.put("category", Autils.destinationLabel(this));
        // Every destination reports a "value" of 1.
        map.put("value", 1);
        map.put("destination_list", name);
        map.put("destination_id", id);
        return map;
    }
}
