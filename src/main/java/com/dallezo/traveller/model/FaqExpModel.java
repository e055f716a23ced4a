package com.dallezo.traveller.model;

import java.util.List;

import unnamed.Exposed;
import unnamed.JsonKey;

/**
 * Holds FAQ entries with blog and FAQ show flags, plus experiment and variation names; data starts
 * null.
 */
public class FaqExpModel {

    @JsonKey(value = "data")
    @Exposed
    public List<Package.Faq> data=null;

    @JsonKey(value = "blog_toshow")
    @Exposed
    public boolean blogToshow;

    @JsonKey(value = "faq_toshow")
    @Exposed
    public boolean faqToshow;

    @JsonKey(value = "experiment_name")
    @Exposed
    public String experimentName;

    @JsonKey(value = "variation_name")
    @Exposed
    public String variationName;
}
