/*
 * Gson model of a rating, kept as a String, and a rating widget URL.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TripAdvisor {

    @Expose
    @SerializedName(value = "rating")
    public String rating;

    @Expose
    public String widgetRatingUrl;

}
