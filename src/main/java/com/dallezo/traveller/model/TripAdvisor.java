package com.dallezo.traveller.model;

import unnamed.ExposedField;
import unnamed.JsonFieldName;

/**
 * rating is a String here, unlike the float in TripAdvisorData.
 */
public class TripAdvisor {

    @ExposedField
    @JsonFieldName(value = "rating")
    public String rating;

    @ExposedField
    public String widgetRatingUrl;

}
