package com.dallezo.traveller.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to applying or removing a coupon or offer on a trip. The keys are those of
 * Coupon.CouponList, which reports the same offer state.
 */
public class ApplyCouponResponse {

    @SerializedName("msg")
    public String message;

    @SerializedName("valid")
    public boolean isValid;

    @SerializedName("offer_type")
    public String offerType;
}
