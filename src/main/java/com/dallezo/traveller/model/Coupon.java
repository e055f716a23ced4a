package com.dallezo.traveller.model;

import java.util.ArrayList;

import unnamed.JsonField;
import unnamed.JsonName;

public class Coupon {

    @JsonName("coupon_type")
    @JsonField
    public String newCouponType;

    @JsonName("coupon_id")
    @JsonField
    public int couponId;

    @JsonName("code")
    @JsonField
    public String couponCode;

    @JsonName("discount_type")
    @JsonField
    public int discountType;

    @JsonName("offer_val")
    @JsonField
    public int offerValue;

    @JsonName("desc")
    @JsonField
    public String description;

    @JsonName("heading")
    @JsonField
    public String title;

    @JsonName("tnc")
    @JsonField
    public String tnc;

    @JsonName("type")
    public String couponType;
    /**
     * Local display state with no JSON mapping; tncText starts as the collapsed label.
     */
    public boolean selected;
    public String tncText = "SHOW MORE";
    @JsonName("end_date")
    @JsonField
    public String endDate;

    @JsonName("discount_currency")
    @JsonField
    public String discountCurrency;

    /**
     * Type values are matched as exact strings; note the mixed case and the space in "View Only".
     */
    public static final String TYPE_COUPON_CODE = "coupon";
    public static final String TYPE_NORMAL = "Normal";
    public static final String TYPE_REFERRAL = "referral";
    public static final String TYPE_VIEW_ONLY = "View Only";
    public static final String TYPE_DISCOUNT = "discount";

    public static class CouponList {
        @JsonName("msg")
        public String msg;
        @JsonName("offer_type")
        public String offerType;
        @JsonName("rtrip_id")
        public String rtripId;
        @JsonName("offer_code")
        public String offerCode;
        @JsonName("valid")
        public boolean valid;
        @JsonName("tnc")
        public String outerTnc;
        /**
         * Starts as an empty list, so it is non-null until replaced.
         */
        @JsonName("aq")
        public ArrayList<Coupon> coupons = new ArrayList<>();
    }

}
