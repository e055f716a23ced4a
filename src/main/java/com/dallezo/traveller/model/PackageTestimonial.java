package com.dallezo.traveller.model;

import unnamed.Mapped;
import unnamed.MapKey;

/**
 * The fields are parcelled by PackageTestimonial$$Parcelable in its own fixed order. A field added
 * here is not carried across a parcel until it is added there as well.
 */
public class PackageTestimonial {
    @Mapped
    @MapKey(value = "title")
    public String title;
    @Mapped
    @MapKey(value = "rating")
    public float rating;
    @Mapped
    @MapKey(value = "author")
    public Author author;
    @Mapped
    @MapKey(value = "id")
    public int id;
    @Mapped
    @MapKey(value = "last_updated")
    public String lastUpdated;
    @Mapped
    @MapKey(value = "body")
    public String body;
    @Mapped
    @MapKey(value = "destination")
    public String destinationName;

    /**
     * Author is parcelled separately, by PackageTestimonial$Author$$Parcelable.
     */
    public static class Author {
        @Mapped
        @MapKey(value = "author_name")
        public String authorName;
        @Mapped
        @MapKey(value = "user_location")
        public String userLocation;
        @Mapped
        @MapKey(value = "designation")
        public String designation;
        @Mapped
        @MapKey(value = "message")
        public String message;
        @Mapped
        @MapKey(value = "author_pic")
        public String authorPic;

    }
}
