/*
 * Image record mapped from JSON whose url field comes from the large_image_url key.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CloudImage {

    @Expose
    @SerializedName(value= "large_image_url")
    public String url;

    @Expose
    public int id;

}
