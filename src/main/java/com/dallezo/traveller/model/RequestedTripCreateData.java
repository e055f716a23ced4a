/*
 * Holds the trip options Gson maps from the "requested_trip" key.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class RequestedTripCreateData {
    @SerializedName(value = "requested_trip")
    public RequestedTripOptions requestedTripOptions;
}
