/*
 * Gson model of mobile numbers read from the JSON key "mobile_nos", each with a formatted string
 * and a country code from "country_code".
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TravelerPhoneNumbers {

    @Expose
    @SerializedName(value = "mobile_nos")
    public List<MobileNo> mobileNos = new ArrayList<>();

    public static class MobileNo {

        @Expose
        public String formatted;

        @Expose
        @SerializedName(value = "country_code")
        public String countryCode;
    }
}
