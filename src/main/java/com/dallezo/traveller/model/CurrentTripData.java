package com.dallezo.traveller.model;

import unnamed.JsonField;
import unnamed.JsonName;

public class CurrentTripData {

    @JsonField
    @JsonName("response_code")
    public int responseCode;

    @JsonField
    @JsonName("message")
    public String message;

    /**
     * Not mapped from JSON, but still carried through the parcel.
     */
    public String rawResponse;
    public boolean isDataChanged;

    @JsonField
    @JsonName("data")
    public CurrentTrip currentTrip;

}
