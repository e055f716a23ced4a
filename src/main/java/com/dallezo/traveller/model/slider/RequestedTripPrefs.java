/*
 * Gson model of trip preferences: slider questions, a map of city canonical names and a
 * destination type, also carried through RequestedTripPrefs$$Parcelable.
 */
package com.dallezo.traveller.model.slider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestedTripPrefs {
    @Expose
    @SerializedName(value = "generic_slider_questions")
    public List<SliderQuestion> sliderQues = new ArrayList<>(3);

    @Expose
    @SerializedName(value = "city_canonical_names")
    public HashMap<String, String> cityCanonicalNames;

    public static final String DEST_TYPE_DOMESTIC = "domestic";

    @SerializedName(value = "destination_type")
    public String destinationType = DEST_TYPE_DOMESTIC;
}
