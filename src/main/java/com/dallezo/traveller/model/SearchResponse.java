/*
 * Gson model whose data array is read into a list of Destination, starting as an empty list.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

public class SearchResponse {
    @Expose
    public List<Destination> data = new ArrayList<>();
}
