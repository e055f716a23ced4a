package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import unnamed.ExposedField;
import unnamed.JsonFieldName;

/**
 * mobileNos starts as an empty list and stays non-null unless set to null.
 */
public class TravelerPhoneNumbers {

    @ExposedField
    @JsonFieldName(value = "mobile_nos")
    public List<MobileNo> mobileNos = new ArrayList<>();

    public static class MobileNo {

        @ExposedField
        public String formatted;

        @ExposedField
        @JsonFieldName(value = "country_code")
        public String countryCode;
    }
}
