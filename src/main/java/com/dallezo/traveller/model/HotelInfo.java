package com.dallezo.traveller.model;

import unnamed.JsonField;
import unnamed.JsonKey;
import unnamed.TripAdvisorRated;

public class HotelInfo implements TripAdvisorRated {

    @JsonField
    public String name = "";

    @JsonField
    public String address;

    @JsonField
    @JsonKey(value = "d_id")
    public int tripAdvisorId;

    @JsonField
    public float rating;

    @JsonField
    public String category;

    public TripAdvisorData tripAdvisorData;

    @JsonField
    @JsonKey(value = "description")
    public String desc;

    @Override
    public int getTripAdvisorId() {
        return tripAdvisorId;
    }

    @Override
    public float getTripAdvisorRating() {
        // -1 is returned until TripAdvisor data has been set.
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
