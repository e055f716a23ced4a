/*
 * Holder of review text and a float rating for parceling.
 */
package com.dallezo.traveller.model;

public class TripAdvisorData {

    public String review;
    public float rating;

}
