package com.dallezo.traveller.model;

import java.util.List;

import unnamed.JsonField;
import unnamed.JsonName;

public class DefaultResultViewModel {

    @JsonName("experiment_name")
    @JsonField
    public String experimentName;

    @JsonName("variation_name")
    @JsonField
    public String variationName;

    /**
     * Stays null, not empty, when nothing is assigned; check before iterating.
     */
    @JsonName("data")
    @JsonField
    public List<DefaultResultModel> data = null;

    public static class DefaultResultModel {
        @JsonName("screen_name")
        @JsonField
        public String screenName;

        /**
         * A Java boolean, so false until set.
         */
        @JsonName("to_show")
        @JsonField
        public boolean toShow;

        @JsonName("cust_care_num")
        @JsonField
        public String custCareNum;

    }

}
