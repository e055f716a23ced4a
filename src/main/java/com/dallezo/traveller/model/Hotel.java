package com.dallezo.traveller.model;

import java.util.ArrayList;

import unnamed.Exposed;
import unnamed.JsonKey;

public class Hotel {
    @JsonKey(key = "hotel_info")
    @Exposed
    public HotelInfo hotelInfo;

    /**
     * Starts empty, but Hotel$$Parcelable.read sets it to null when the parcel says -1.
     */
    @JsonKey(key = "hotel_images")
    @Exposed
    public java.util.List<HotelImage> hotelImages = new ArrayList<>();

    @JsonKey(key = "city_name")
    @Exposed
    public String cityName;

    public static class List extends ArrayList<Hotel> {

    }
}
