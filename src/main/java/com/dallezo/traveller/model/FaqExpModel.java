/*
 * Maps a JSON response holding a list of Package.Faq entries, two flags that set whether blog and
 * FAQ content shows, and the experiment and variation names.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaqExpModel {

    @SerializedName(value = "data")
    @Expose
    public List<Package.Faq> data=null;

    @SerializedName(value = "blog_toshow")
    @Expose
    public boolean blogToshow;

    @SerializedName(value = "faq_toshow")
    @Expose
    public boolean faqToshow;

    @SerializedName(value = "experiment_name")
    @Expose
    public String experimentName;

    @SerializedName(value = "variation_name")
    @Expose
    public String variationName;
}
