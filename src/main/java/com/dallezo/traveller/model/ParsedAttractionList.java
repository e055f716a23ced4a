/*
 * Describes an attraction list as Gson maps it from JSON: a base URL and a list of attractions.
 * Each attraction carries city data and an ImageInfo with image strings and lists. JSON keys are
 * set by @SerializedName, such as "attractions" for parsedAttractions and "image_info" for
 * imageInfo. Fields start with non-null defaults, but the parcel wrappers assign them directly and
 * can restore null.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParsedAttractionList {
    /**
     * Starts as an empty string rather than null.
     */
    @Expose
    @SerializedName(value = "base_url")
    public String baseUrl = "";
    @Expose
    @SerializedName(value = "attractions")
    public List<ParsedAttraction> parsedAttractions = new ArrayList<ParsedAttraction>();

    public static class ParsedAttraction {
        @Expose
        @SerializedName(value = "city_name")
        public String cityName;
        @Expose
        @SerializedName(value = "name")
        public String name;
        /**
         * Each attraction starts with its own empty ImageInfo, so imageInfo is non-null until
         * something assigns over it.
         */
        @Expose
        @SerializedName(value = "image_info")
        public ImageInfo imageInfo = new ImageInfo();
        @Expose
        @SerializedName(value = "city_id")
        public int cityId;
        @Expose
        @SerializedName(value = "city_ranking")
        public int cityRanking;

        public boolean included=false;
    }

    public static class ImageInfo {
        @Expose
        @SerializedName(value = "image_id")
        public int imageId;
        /**
         * Both string lists start empty with capacity 1.
         */
        @Expose
        @SerializedName(value = "large_imgs")
        public List<String> largeImgs= new ArrayList<String>(1);
        @Expose
        @SerializedName(value = "m_img")
        public String mImg;
        @Expose
        @SerializedName(value = "l_img")
        public String lImg;
        @Expose
        @SerializedName(value = "large_img_ids")
        public List<String> largeImgIds= new ArrayList<String>(1);
    }

}
