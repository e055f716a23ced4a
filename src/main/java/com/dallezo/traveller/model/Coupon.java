/*
 * Gson maps JSON offer data onto these fields. Each Coupon holds one offer's code, discount type
 * and value, text, end date and currency. CouponList wraps a response whose "aq" array fills its
 * coupons list, next to message, offer and validity fields. selected and tncText have no JSON
 * annotations and hold values set in code.
 */
package com.dallezo.traveller.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Coupon {

    @SerializedName("coupon_type")
    @Expose
    public String newCouponType;

    @SerializedName("coupon_id")
    @Expose
    public int couponId;

    @SerializedName("code")
    @Expose
    public String couponCode;

    @SerializedName("discount_type")
    @Expose
    public int discountType;

    @SerializedName("offer_val")
    @Expose
    public int offerValue;

    @SerializedName("desc")
    @Expose
    public String description;

    @SerializedName("heading")
    @Expose
    public String title;

    @SerializedName("tnc")
    @Expose
    public String tnc;

    @SerializedName("type")
    public String couponType;
    public boolean selected;
    /**
     * Starts as "SHOW MORE" when Gson builds the object through its default constructor. Gson
     * replaces the value only if the JSON carries a matching key.
     */
    public String tncText = "SHOW MORE";
    @SerializedName("end_date")
    @Expose
    public String endDate;

    @SerializedName("discount_currency")
    @Expose
    public String discountCurrency;

    public static final String TYPE_COUPON_CODE = "coupon";
    public static final String TYPE_NORMAL = "Normal";
    public static final String TYPE_REFERRAL = "referral";
    public static final String TYPE_VIEW_ONLY = "View Only";
    public static final String TYPE_DISCOUNT = "discount";

    /**
     * Response wrapper: the outer "tnc" lands in outerTnc so that it stays apart from each
     * coupon's own tnc.
     */
    public static class CouponList {
        @SerializedName("msg")
        public String msg;
        @SerializedName("offer_type")
        public String offerType;
        @SerializedName("rtrip_id")
        public String rtripId;
        @SerializedName("offer_code")
        public String offerCode;
        @SerializedName("valid")
        public boolean valid;
        @SerializedName("tnc")
        public String outerTnc;
        /**
         * Starts empty, so a response without "aq" still gives a usable list. An explicit JSON
         * null still sets it to null.
         */
        @SerializedName("aq")
        public ArrayList<Coupon> coupons = new ArrayList<>();
    }

}
