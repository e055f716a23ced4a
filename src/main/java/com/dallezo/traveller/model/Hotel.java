/*
 * Models a hotel entry mapped by Gson from hotel_info, hotel_images and city_name. The nested List
 * type is an ArrayList of hotels.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hotel {
    @SerializedName(value = "hotel_info")
    @Expose
    public HotelInfo hotelInfo;

    @SerializedName(value = "hotel_images")
    @Expose
    public java.util.List<HotelImage> hotelImages = new ArrayList<>();

    @SerializedName(value = "city_name")
    @Expose
    public String cityName;

    /**
     * The wrapper Hotel$List$$Parcelable parcels this type as one unit.
     */
    public static class List extends ArrayList<Hotel> {

    }
}
