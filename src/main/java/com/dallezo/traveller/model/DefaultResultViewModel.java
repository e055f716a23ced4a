/*
 * Gson model of an experiment and variation name with a list of per-screen entries, each holding a
 * screen name, a show flag and a customer-care number.
 */
package com.dallezo.traveller.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DefaultResultViewModel {

    @SerializedName("experiment_name")
    @Expose
    public String experimentName;

    @SerializedName("variation_name")
    @Expose
    public String variationName;

    /**
     * Stays null until the JSON supplies "data".
     */
    @SerializedName("data")
    @Expose
    public List<DefaultResultModel> data = null;

    public static class DefaultResultModel {
        @SerializedName("screen_name")
        @Expose
        public String screenName;

        @SerializedName("to_show")
        @Expose
        public boolean toShow;

        @SerializedName("cust_care_num")
        @Expose
        public String custCareNum;

    }

}
