package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonField;

public class DaysItinerary {

    @JsonField
    public int day;

    /**
     * Starts empty, not null; the parcel still allows null.
     */
    @JsonField
    public List<PackageCity> cities = new ArrayList<>();

}
