/*
 * Envelope of the current-trip response: response code, message and the trip under "data", plus
 * rawResponse and isDataChanged, which have no JSON names.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CurrentTripData {

    @Expose
    @SerializedName("response_code")
    public int responseCode;

    @Expose
    @SerializedName("message")
    public String message;

    public String rawResponse;
    public boolean isDataChanged;

    @Expose
    @SerializedName("data")
    public CurrentTrip currentTrip;

}
