/*
 * Holds a numeric rating and the type of thing rated, with rateableType mapped to the JSON key
 * rateable_type.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rating {

    @Expose
    public float rating;

    @SerializedName(value = "rateable_type")
    @Expose
    public String rateableType;


}
