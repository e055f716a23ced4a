/*
 * Gson model holding a GSTIN, a state of residence, and the trip id read from "requested_trip_id".
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class TravelerResidenceInfo {

    @SerializedName(value = "gstin")
    public String gstin;

    @SerializedName(value = "state_residence")
    public String stateResidence;

    @SerializedName(value = "requested_trip_id")
    public int tripId;

}
