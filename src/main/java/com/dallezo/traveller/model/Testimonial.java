package com.dallezo.traveller.model;

import java.util.List;

import unnamed.bzk;
import unnamed.bzm;

public class Testimonial {
    /**
     * Values for isExpandable; READ_MORE_NOT_SET equals the int default, so 0 always means not yet
     * decided.
     */
    public static final int READ_MORE_NOT_SET = 0;
    public static final int READ_MORE_NOT_REQUIRED = 0x1;
    public static final int READ_MORE_REQUIRED = 0x2;
    public static final int CALCULATE_HEIGHT = -1;
    @bzk
    @bzm(a = "id")
    public int id;

    @bzk
    @bzm(a = "destination")
    public String destinationName;

    @bzk
    @bzm(a = "title")
    public String title;

    @bzk
    @bzm(a = "body")
    public String body;

    @bzk
    @bzm(a = "rating")
    public float rating;

    @bzk
    @bzm(a = "last_updated")
    public String lastUpdated;

    @bzk
    @bzm(a = "author")
    public Author author;

    /**
     * isExpandable, isExpanded and numLines carry no mapping annotations, yet they are parceled,
     * so they survive a Parcel round trip.
     */
    public int isExpandable = READ_MORE_NOT_SET;
    public boolean isExpanded = false;
    public int numLines = 0;

    public static class Review {
        /**
         * title, author, rating and body start empty; createdAt, userLocation and authorPic stay
         * null until set.
         */
        public Review() {
            this.title = "";
            this.author = "";
            this.rating = 0;
            this.testimonialBody = "";
        }

        @bzk
        public String title;

        @bzk
        @bzm(a = "testimonial_body")
        public String testimonialBody;

        @bzk
        public float rating;

        @bzk
        public String author;

        @bzk
        @bzm(a = "created_at")
        public String createdAt;

        @bzk
        @bzm(a = "user_location")
        public String userLocation;

        @bzk
        @bzm(a = "author_pic")
        public String authorPic;

        /**
         * Copies into a fresh Testimonial; id, destinationName and the author's designation and
         * message keep their defaults (0 or null).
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
        @bzk
        @bzm(a = "author_name")
        public String authorName;

        @bzk
        @bzm(a = "user_location")
        public String userLocation;

        @bzk
        @bzm(a = "designation")
        public String designation;

        @bzk
        @bzm(a = "message")
        public String message;

        @bzk
        @bzm(a = "author_pic")
        public String authorPic;

    }

    public static class TestimonialWrapper {
        @bzm(a = "testimonials")
        public List<Testimonial> testimonial;

        @bzm(a = "")
        public int totalEntries;


    }
}
