package com.dallezo.traveller.model;

import unnamed.bzm;

/**
 * Wrapper holding only the options of a trip being created.
 */
public class RequestedTripCreateData {
    @bzm(a = "requested_trip")
    public RequestedTripOptions requestedTripOptions;
}
