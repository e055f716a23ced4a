/*
 * Holds the Gson field mappings for a testimonial, its nested Author, a Review, and a wrapper
 * holding a page of testimonials with a total count. Review.toTestimonial converts the flatter
 * review shape into a Testimonial with a new Author. The matching $$Parcelable classes move these
 * objects through Android Parcels, including the untagged isExpandable, isExpanded and numLines
 * fields.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Testimonial {
    /**
     * Values for isExpandable: 0 means not yet decided, 1 means no read-more is needed, and 2
     * means read-more is needed. CALCULATE_HEIGHT, at -1, lies outside that set.
     */
    public static final int READ_MORE_NOT_SET = 0;
    public static final int READ_MORE_NOT_REQUIRED = 0x1;
    public static final int READ_MORE_REQUIRED = 0x2;
    public static final int CALCULATE_HEIGHT = -1;
    @Expose
    @SerializedName(value = "id")
    public int id;

    @Expose
    @SerializedName(value = "destination")
    public String destinationName;

    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "body")
    public String body;

    @Expose
    @SerializedName(value = "rating")
    public float rating;

    @Expose
    @SerializedName(value = "last_updated")
    public String lastUpdated;

    @Expose
    @SerializedName(value = "author")
    public Author author;

    /**
     * These three fields have no Gson annotations and start at NOT_SET, false and 0. The parcel
     * wrapper copies them, so they survive a parcel round trip.
     */
    public int isExpandable = READ_MORE_NOT_SET;
    public boolean isExpanded = false;
    public int numLines = 0;

    /**
     * Review is a flat shape in which author is a plain String; unlike Testimonial.author, it is
     * not an Author object.
     */
    public static class Review {
        /**
         * title, author and testimonialBody default to empty strings and rating to 0, while
         * createdAt, userLocation and authorPic stay null until they are set.
         */
        public Review() {
            this.title = "";
            this.author = "";
            this.rating = 0;
            this.testimonialBody = "";
        }

        @Expose
        public String title;

        @Expose
        @SerializedName(value = "testimonial_body")
        public String testimonialBody;

        @Expose
        public float rating;

        @Expose
        public String author;

        @Expose
        @SerializedName(value = "created_at")
        public String createdAt;

        @Expose
        @SerializedName(value = "user_location")
        public String userLocation;

        @Expose
        @SerializedName(value = "author_pic")
        public String authorPic;

        /**
         * Copies the review into a new Testimonial. createdAt becomes lastUpdated and
         * testimonialBody becomes body, and a new Author receives name, picture and location. id
         * stays 0, destinationName stays null, and the Author's designation and message stay null.
         */
        public Testimonial toTestimonial() {
            Testimonial t = new Testimonial();
            t.title = title;
            t.author = new Author();
            t.author.authorName = author;
            t.author.authorPic = authorPic;
            t.author.userLocation = userLocation;
            t.body = testimonialBody;
            t.lastUpdated = createdAt;
            t.rating = rating;
            return t;
        }
    }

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

    /**
     * Maps testimonials to the list and total_entries to totalEntries. These fields carry
     * SerializedName but not Expose.
     */
    public static class TestimonialWrapper {
        @SerializedName(value = "testimonials")
        public List<Testimonial> testimonial;

        @SerializedName(value = "total_entries")
        public int totalEntries;


    }
}
