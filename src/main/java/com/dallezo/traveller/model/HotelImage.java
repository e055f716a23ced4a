/*
 * Holds one hotel image's URL and caption as mapped by Gson.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HotelImage {
    @SerializedName(value = "l_image_url")
    @Expose
    public String lImageUrl;

    @Expose
    public String caption;
}
