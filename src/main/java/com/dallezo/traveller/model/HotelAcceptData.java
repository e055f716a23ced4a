/*
 * Holds a QueryHashMap that Gson fills from the _json key.
 */
package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.QueryHashMap;

import com.google.gson.annotations.SerializedName;

public class HotelAcceptData {

    @SerializedName(value = "_json")
    public QueryHashMap hotelAcceptMap;

}
