package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

/**
 * A predefined chat message. value is the text put into the message box; title names the
 * template in analytics.
 */
public class Pdm {

    @SerializedName("title")
    public String title;

    @SerializedName("value")
    public String value;
}
