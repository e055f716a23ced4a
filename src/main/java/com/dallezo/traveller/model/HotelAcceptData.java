package com.dallezo.traveller.model;

import com.dallezo.traveller.utils.QueryHashMap;

import unnamed.JsonKey;

public class HotelAcceptData {

    /**
     * Filled from the "_json" key as a QueryHashMap.
     */
    @JsonKey(key = "_json")
    public QueryHashMap hotelAcceptMap;

}
