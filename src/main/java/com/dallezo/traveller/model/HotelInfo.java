/*
 * Holds one hotel's details as parsed by Gson, plus optional TripAdvisor data; the rating it
 * reports comes from that data, not from its own rating field.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import unnamed.TripAdvisorRated;

public class HotelInfo implements TripAdvisorRated {

    @Expose
    public String name = "";

    @Expose
    public String address;

    @Expose
    @SerializedName(value = "d_id")
    public int tripAdvisorId;

    @Expose
    public float rating;

    @Expose
    public String category;

    public TripAdvisorData tripAdvisorData;

    @Expose
    @SerializedName(value = "description")
    public String desc;

    @Override
    public int getTripAdvisorId() {
        return tripAdvisorId;
    }

    @Override
    public float getRating() {
        // Yields -1 while no TripAdvisor data is attached.
        return tripAdvisorData == null ? -1 : tripAdvisorData.rating;
    }

    @Override
    public TripAdvisorData getTripAdvisorData() {
        return tripAdvisorData;
    }

    @Override
    public void setTripAdvisorData(TripAdvisorData data) {
        tripAdvisorData = data;
    }
}
