/*
 * Maps a time-zone JSON response. The offsets use boxed Integer so that missing fields stay null
 * rather than 0. errorMessage is the only field without Expose.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeZoneDetail {
    @SerializedName(value = "dstOffset")
    @Expose
    public Integer dstOffset;

    @SerializedName(value = "rawOffset")
    @Expose
    public Integer rawOffset;

    @SerializedName(value = "status")
    @Expose
    public String status;

    @SerializedName(value = "timeZoneId")
    @Expose
    public String timeZoneId;

    @SerializedName(value = "timeZoneName")
    @Expose
    public String timeZoneName;

    @SerializedName(value = "errorMessage")
    public String errorMessage;

}
