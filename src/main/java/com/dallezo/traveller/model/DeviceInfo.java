/*
 * Holds two device identifiers, which Gson maps to and from the snake_case keys gcm_id and
 * clevertap_id.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName(value = "gcm_id")
    public String gcmId;

    @SerializedName(value = "clevertap_id")
    public String clevertapId;

}
