/*
 * One itinerary day read by Gson. isCollapsed and the calculated sizes lack @Expose, so a Gson
 * instance set to require it skips them, though parceling keeps them.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripDay {

    @Expose
    @SerializedName(value = "parsed_cities")
    public List<ParsedCity> parsedCities = new ArrayList<>();

    @Expose
    @SerializedName(value = "day_of_itinerary")
    public int dayOfItinerary;

    public boolean isCollapsed = false;
    public int heightCalculated = 0;
    public int maxLinesCalculated = 0;

    @Expose
    public String description;

}
