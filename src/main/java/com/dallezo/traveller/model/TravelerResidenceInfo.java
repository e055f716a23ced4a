package com.dallezo.traveller.model;

import unnamed.JsonFieldName;

public class TravelerResidenceInfo {

    @JsonFieldName(value = "gstin")
    public String gstin;

    @JsonFieldName(value = "state_residence")
    public String stateResidence;

    /**
     * tripId is an int read from the requested_trip_id key.
     */
    @JsonFieldName(value = "requested_trip_id")
    public int tripId;

}
