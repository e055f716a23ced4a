package com.dallezo.traveller.model.slider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.bzk;
import unnamed.bzm;

public class RequestedTripPrefs {
    @bzk
    @bzm(a = "generic_slider_questions")
    public List<SliderQuestion> sliderQues = new ArrayList<>(3);

    @bzk
    @bzm(a = "city_canonical_names")
    public HashMap<String, String> cityCanonicalNames;

    public static final String DEST_TYPE_DOMESTIC = "domestic";

    /**
     * Starts as DEST_TYPE_DOMESTIC, but a parcel read overwrites it, including with null when null
     * was written.
     */
    @bzm(a = "destination_type")
    public String destinationType = DEST_TYPE_DOMESTIC;
}
