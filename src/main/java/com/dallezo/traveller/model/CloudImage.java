package com.dallezo.traveller.model;

import unnamed.Expose;
import unnamed.SerializedName;

/**
 * url is filled from the large_image_url key, and id from id.
 */
public class CloudImage {

    @Expose
    @SerializedName(value= "large_image_url")
    public String url;

    @Expose
    public int id;

}
