/*
 * Gson model pairing a booked quote with its destinations and requested trip; BookedQuoteList
 * gives a named ArrayList type for a list of such responses.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BookedQuoteResponse {

    @Expose
    public Quote quote;
    @Expose
    public List<Destination> destination;
    @Expose
    @SerializedName("requested_trip")
    public RequestedTrip requestedTrip;

    public static class BookedQuoteList extends ArrayList<BookedQuoteResponse> {
    }
}
