package com.dallezo.traveller.model;

import unnamed.bzk;
import unnamed.bzm;

/**
 * Payment result model. Each bzm value is the snake_case form of its field name. Booleans travel
 * as 1 or 0 when parceled.
 */
public class PaymentSuccess {
    @bzk @bzm(a = "mode")
    public String mode;

    @bzk @bzm(a = "amount")
    public double amount;

    @bzk @bzm(a = "pg_type")
    public String pgType;

    @bzk @bzm(a = "merchant_id")
    public String merchantId;

    @bzk @bzm(a = "requested_trip_id")
    public int requestedTripId;

    @bzk @bzm(a = "success")
    public boolean success;

    @bzk @bzm(a = "discount")
    public double discount;

    @bzk @bzm(a = "message")
    public String message;

    @bzk @bzm(a = "show_nps")
    public boolean showNps;

    @bzk @bzm(a = "webview_request")
    public boolean webviewRequest;

    @bzk @bzm(a = "response_code")
    public String responseCode;
}
