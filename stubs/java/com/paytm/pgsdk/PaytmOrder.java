package com.paytm.pgsdk;

import java.util.Map;

/**
 * Stand-in for the Paytm PG SDK 2.x PaytmOrder: the order's request parameters (ORDER_ID, MID,
 * CUST_ID, TXN_AMOUNT ...).
 */
public class PaytmOrder {

    private final Map<String, String> mRequestParamMap;

    public PaytmOrder(Map<String, String> requestParamMap) {
        mRequestParamMap = requestParamMap;
    }

    public Map<String, String> getRequestParamMap() {
        return mRequestParamMap;
    }
}
