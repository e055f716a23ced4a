/*
 * Groups a destination's blog content for JSON parsing: a title, three Blog.BlogsData sections
 * keyed "travelogue", "things-to-do" and "places-to-visit", and a count of results fetched.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DestinationBlogs {

    @Expose
    @SerializedName(value = "title")
    public String title;

    @Expose
    @SerializedName(value = "travelogue")
    public Blog.BlogsData travelogue;

    @Expose
    @SerializedName(value = "things-to-do")
    public Blog.BlogsData thingsToDo;

    @Expose
    @SerializedName(value = "places-to-visit")
    public Blog.BlogsData placesToVisit;

    @Expose
    @SerializedName(value = "num_results_fetched")
    public int numResultsFetched;
}
