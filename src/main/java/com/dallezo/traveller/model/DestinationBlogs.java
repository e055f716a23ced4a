package com.dallezo.traveller.model;

import unnamed.JsonField;
import unnamed.JsonKey;

public class DestinationBlogs {

    @JsonField
    @JsonKey(value = "title")
    public String title;

    @JsonField
    @JsonKey(value = "travelogue")
    public Blog.BlogsData travelogue;

    /**
     * Hyphenated JSON keys map to camelCase fields; the fetched count is read from the response,
     * not counted from the lists.
     */
    @JsonField
    @JsonKey(value = "things-to-do")
    public Blog.BlogsData thingsToDo;

    @JsonField
    @JsonKey(value = "places-to-visit")
    public Blog.BlogsData placesToVisit;

    @JsonField
    @JsonKey(value = "num_results_fetched")
    public int numResultsFetched;
}
