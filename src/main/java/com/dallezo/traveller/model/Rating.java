package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

/**
 * A rating value with the type of the rated item.
 */
public class Rating {

    @bzk
    public float rating;

    @bzm(a = "rateable_type")
    @bzk
    public String rateableType;


}
