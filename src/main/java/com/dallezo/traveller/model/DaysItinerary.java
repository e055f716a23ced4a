/*
 * One itinerary day: a day number and a PackageCity list that starts empty.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;

public class DaysItinerary {

    @Expose
    public int day;

    @Expose
    public List<PackageCity> cities = new ArrayList<>();

}
