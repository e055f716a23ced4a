package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.Mapped;
import unnamed.MapKey;

/**
 * These defaults are overwritten on a parcel read. baseUrl and parsedAttractions come back null if
 * null was written.
 */
public class ParsedAttractionList {
    @Mapped
    @MapKey(value = "base_url")
    public String baseUrl = "";
    @Mapped
    @MapKey(value = "attractions")
    public List<ParsedAttraction> parsedAttractions = new ArrayList<ParsedAttraction>();

    public static class ParsedAttraction {
        @Mapped
        @MapKey(value = "city_name")
        public String cityName;
        @Mapped
        @MapKey(value = "name")
        public String name;
        @Mapped
        @MapKey(value = "image_info")
        public ImageInfo imageInfo = new ImageInfo();
        @Mapped
        @MapKey(value = "city_id")
        public int cityId;
        @Mapped
        @MapKey(value = "city_ranking")
        public int cityRanking;

        public boolean included=false;
    }

    public static class ImageInfo {
        @Mapped
        @MapKey(value = "image_id")
        public int imageId;
        @Mapped
        @MapKey(value = "large_imgs")
        public List<String> largeImgs= new ArrayList<String>(1);
        @Mapped
        @MapKey(value = "m_img")
        public String mImg;
        @Mapped
        @MapKey(value = "l_img")
        public String lImg;
        @Mapped
        @MapKey(value = "large_img_ids")
        public List<String> largeImgIds= new ArrayList<String>(1);
    }

}
