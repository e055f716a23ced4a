package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.Exposed;
import unnamed.JsonName;

public class BookedQuoteResponse {

    @Exposed
    public Quote quote;
    @Exposed
    public List<Destination> destination;
    @Exposed
    @JsonName("requested_trip")
    public RequestedTrip requestedTrip;

    /**
     * Named subclass that gives a concrete type for a JSON array of responses.
     */
    public static class BookedQuoteList extends ArrayList<BookedQuoteResponse> {
    }
}
