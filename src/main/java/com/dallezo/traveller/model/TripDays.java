/*
 * Holds a quote's id, itinerary start date and TripDay list, with Gson annotations mapping each
 * field to its JSON key.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripDays {
    @Expose
    @SerializedName("id")
    public int quoteID;

    @Expose
    @SerializedName("itinerary_start_date")
    public String itineraryStartDate;

    @Expose
    @SerializedName("trip_days")
    public List<TripDay> tripDays = new ArrayList<>();
}
