package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonFieldName;

/**
 * Holds TravelersData under the invoice key. travelDetails starts as an empty list.
 */
public class TravelerUpload {

    @JsonFieldName(value = "invoice")
    public TravelersData travelersData;

    public static class TravelersData {

        public int id;

        @JsonFieldName(value = "travel_details")
        public List<TravelerInfo> travelDetails = new ArrayList<>();

    }
}
