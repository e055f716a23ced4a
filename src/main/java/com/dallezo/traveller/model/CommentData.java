/*
 * Gson response holder pairing a timestamp string with the comment list found under the comments
 * key.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

public class CommentData {

    @SerializedName(value = "timestamp")
    public String timestamp;

    @SerializedName(value = "comments")
    public Comment.List comments;

}
