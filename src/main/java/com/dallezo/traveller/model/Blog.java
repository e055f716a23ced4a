/*
 * Holds one blog post as mapped from JSON by Gson, with each field bound to a snake_case key
 * through @SerializedName. It also defines two small image types and a BlogsData container for a
 * titled list of posts. Every value, including ID, comment_count and menu_order, is kept as a
 * String, so any numeric use needs parsing. The parcel helpers read and write these public fields
 * directly in their own fixed order, not in this declaration order.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Blog {

    @SerializedName("post_status") @Expose public String postStatus;
    @SerializedName("pinged") @Expose public String pinged;
    @SerializedName("ping_status") @Expose public String pingStatus;
    @SerializedName("post_mime_type") @Expose public String postMimeType;
    @SerializedName("post_content_filtered") @Expose public String postContentFiltered;
    @SerializedName("post_author") @Expose public String postAuthor;
    @SerializedName("post_name") @Expose public String postName;
    @SerializedName("post_title") @Expose public String postTitle;
    @SerializedName("ID") @Expose public String id;
    @SerializedName("post_password") @Expose public String postPassword;
    @SerializedName("url_link") @Expose public String urlLink;
    @SerializedName("post_excerpt") @Expose public String postExcerpt;
    @SerializedName("post_content") @Expose public String postContent;
    @SerializedName("post_type") @Expose public String postType;
    @SerializedName("post_modified_gmt") @Expose public String postModifiedGmt;
    @SerializedName("post_date_gmt") @Expose public String postDateGmt;
    @SerializedName("post_author_name") @Expose public String postAuthorName;
    @SerializedName("comment_status") @Expose public String commentStatus;
    @SerializedName("comment_count") @Expose public String commentCount;
    @SerializedName("menu_order") @Expose public String menuOrder;
    @SerializedName("post_date") @Expose public String postDate;
    @SerializedName("to_ping") @Expose public String toPing;
    @SerializedName("large_image") @Expose public LargeImage largeImage;
    @SerializedName("post_modified") @Expose public String postModified;
    @SerializedName("thumbnail_image") @Expose public ThumbnailImage thumbnailImage;
    @SerializedName("guid") @Expose public String guid;
    @SerializedName("post_parent") @Expose public String postParent;



    /**
     * Both image types carry the same two fields, keyed in camelCase unlike the snake_case keys on
     * Blog.
     */
    public static class LargeImage {
        @SerializedName("altText") @Expose public String altText;
        @SerializedName("srcLink") @Expose public String srcLink;
    }

    public static class ThumbnailImage {
        @SerializedName("altText") @Expose public String altText;
        @SerializedName("srcLink") @Expose public String srcLink;
    }

    public static class BlogsData{
        /**
         * Starts as an empty list, so Gson leaves it empty rather than null when the key is
         * absent. Reading a parcel that marked the list as null replaces it with null.
         */
        @SerializedName("blogs") @Expose public List<Blog> blogs = new ArrayList<>();
        @SerializedName("title") @Expose public String title;
    }
}
