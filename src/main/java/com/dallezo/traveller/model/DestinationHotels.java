/*
 * Gson-mapped model of a destination's hotel listing: a base URL plus hotels, each with address,
 * city, category, name, an id used for TripAdvisor lookups and a comma-separated pictures string.
 * imageList carries no @Expose and is filled from pictures on demand by getImageList. Hotels
 * implement TripAdvisorRated, so rating data is attached after loading through setTripAdvisorData.
 */
package com.dallezo.traveller.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TripAdvisorRated;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DestinationHotels{
    @Expose
    @SerializedName(value = "base_url")
    public String baseUrl;

    @Expose
    @SerializedName(value = "hotel_images")
    public List<DestinationHotel> hotels = new ArrayList<>();

    public static class DestinationHotel implements TripAdvisorRated {
        @Expose
        public String img;
        @Expose
        @SerializedName(value = "pictures")
        public String pictures;
        @Expose
        public String address;

        public ArrayList<String> imageList = new ArrayList<String>();

        // Splits the comma-separated pictures into imageList on first access.
        public ArrayList<String> getImageList(){
            // For pictures "a.jpg,b.jpg" imageList becomes [a.jpg, b.jpg] and pictures becomes
            // null, so later calls skip the split; a list that is already non-empty, as after a
            // parcel read, is returned unchanged.
            if (!TextUtils.isEmpty(pictures) && imageList.size() == 0) {
                List<String> imageList = Arrays.asList(pictures.split(","));
                this.imageList.addAll(imageList);
                pictures = null;
            }
            return imageList;
        }

        @Expose
        @SerializedName(value = "city")
        public String cityName;
        @Expose
        @SerializedName(value = "city_id")
        public int cityId;
        @Expose
        public String category;
        @Expose
        public String name;
        @Expose
        @SerializedName(value = "d_id")
        public int tripAdvisorId;

        @Override
        public int getTripAdvisorId() {
            return tripAdvisorId;
        }

        @Override
        public float getRating() {
            // -1 stands for no data attached, until setTripAdvisorData gives a non-null value.
            return tripAdvisorData == null? -1 : tripAdvisorData.rating;
        }

        @Override
        public TripAdvisorData getTripAdvisorData() {
            return tripAdvisorData;
        }

        public TripAdvisorData tripAdvisorData;
        @Override
        public void setTripAdvisorData(TripAdvisorData data) {
            this.tripAdvisorData = data;
        }
    }
}
