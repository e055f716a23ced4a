/*
 * Gson model of a payment result as returned in JSON, mapping snake_case keys such as pg_type and
 * show_nps onto fields. Every field carries @Expose, so all of them take part even with a Gson
 * that requires it. PaymentSuccess$$Parcelable copies these same fields to and from a Parcel.
 */
package com.dallezo.traveller.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentSuccess {
    @Expose @SerializedName(value = "mode")
    public String mode;

    @Expose @SerializedName(value = "amount")
    public double amount;

    @Expose @SerializedName(value = "pg_type")
    public String pgType;

    @Expose @SerializedName(value = "merchant_id")
    public String merchantId;

    @Expose @SerializedName(value = "requested_trip_id")
    public int requestedTripId;

    @Expose @SerializedName(value = "success")
    public boolean success;

    @Expose @SerializedName(value = "discount")
    public double discount;

    @Expose @SerializedName(value = "message")
    public String message;

    @Expose @SerializedName(value = "show_nps")
    public boolean showNps;

    @Expose @SerializedName(value = "webview_request")
    public boolean webviewRequest;

    @Expose @SerializedName(value = "response_code")
    public String responseCode;
}
