/*
 * Gson model wrapping an "invoice" object that holds an id and its TravelerInfo entries from
 * "travel_details".
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TravelerUpload {

    @SerializedName(value = "invoice")
    public TravelersData travelersData;

    public static class TravelersData {

        public int id;

        @SerializedName(value = "travel_details")
        public List<TravelerInfo> travelDetails = new ArrayList<>();

    }
}
