/*
 * Holds one testimonial in the shape Gson maps from JSON, with each field's key set by
 * @SerializedName. Examples are "last_updated" for lastUpdated and "destination" for
 * destinationName. A nested Author carries its own keys. Every field is public, and the parcel
 * wrappers read and assign them directly.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageTestimonial {
    @Expose
    @SerializedName(value = "title")
    public String title;
    @Expose
    @SerializedName(value = "rating")
    public float rating;
    @Expose
    @SerializedName(value = "author")
    public Author author;
    @Expose
    @SerializedName(value = "id")
    public int id;
    @Expose
    @SerializedName(value = "last_updated")
    public String lastUpdated;
    @Expose
    @SerializedName(value = "body")
    public String body;
    @Expose
    @SerializedName(value = "destination")
    public String destinationName;

    /**
     * Static, so it can be built with no outer instance, as the Author wrapper does with new
     * PackageTestimonial.Author().
     */
    public static class Author {
        @Expose
        @SerializedName(value = "author_name")
        public String authorName;
        @Expose
        @SerializedName(value = "user_location")
        public String userLocation;
        @Expose
        @SerializedName(value = "designation")
        public String designation;
        @Expose
        @SerializedName(value = "message")
        public String message;
        @Expose
        @SerializedName(value = "author_pic")
        public String authorPic;

    }
}
