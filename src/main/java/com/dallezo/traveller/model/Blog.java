package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.Exposed;
import unnamed.JsonName;

/**
 * JSON model of one blog post. Every scalar field, including ID, comment_count and menu_order, is
 * kept as a String, so callers must parse any numbers themselves.
 */
public class Blog {

    @JsonName("post_status") @Exposed public String postStatus;
    @JsonName("pinged") @Exposed public String pinged;
    @JsonName("ping_status") @Exposed public String pingStatus;
    @JsonName("post_mime_type") @Exposed public String postMimeType;
    @JsonName("post_content_filtered") @Exposed public String postContentFiltered;
    @JsonName("post_author") @Exposed public String postAuthor;
    @JsonName("post_name") @Exposed public String postName;
    @JsonName("post_title") @Exposed public String postTitle;
    @JsonName("ID") @Exposed public String id;
    @JsonName("post_password") @Exposed public String postPassword;
    @JsonName("url_link") @Exposed public String urlLink;
    @JsonName("post_excerpt") @Exposed public String postExcerpt;
    @JsonName("post_content") @Exposed public String postContent;
    @JsonName("post_type") @Exposed public String postType;
    @JsonName("post_modified_gmt") @Exposed public String postModifiedGmt;
    @JsonName("post_date_gmt") @Exposed public String postDateGmt;
    @JsonName("post_author_name") @Exposed public String postAuthorName;
    @JsonName("comment_status") @Exposed public String commentStatus;
    @JsonName("comment_count") @Exposed public String commentCount;
    @JsonName("menu_order") @Exposed public String menuOrder;
    @JsonName("post_date") @Exposed public String postDate;
    @JsonName("to_ping") @Exposed public String toPing;
    /**
     * The two image objects carry the same altText/srcLink pair but are separate types, each with
     * its own parcel wrapper.
     */
    @JsonName("large_image") @Exposed public LargeImage largeImage;
    @JsonName("post_modified") @Exposed public String postModified;
    @JsonName("thumbnail_image") @Exposed public ThumbnailImage thumbnailImage;
    @JsonName("guid") @Exposed public String guid;
    @JsonName("post_parent") @Exposed public String postParent;



    public static class LargeImage {
        @JsonName("altText") @Exposed public String altText;
        @JsonName("srcLink") @Exposed public String srcLink;
    }

    public static class ThumbnailImage {
        @JsonName("altText") @Exposed public String altText;
        @JsonName("srcLink") @Exposed public String srcLink;
    }

    public static class BlogsData{
        /**
         * Starts as an empty list, but a parcel round trip can set it to null when null was
         * written.
         */
        @JsonName("blogs") @Exposed public List<Blog> blogs = new ArrayList<>();
        @JsonName("title") @Exposed public String title;
    }
}
