package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Paytm PG SDK 2.x PaytmPGService (not served). Paytm is a payment gateway and is
 * not rebuilt: every transaction ends in failure, unless a test has set the gateway's answer
 * through setTestResponse.
 */
public class PaytmPGService {

    private static Bundle sTestResponse;

    private PaytmOrder mOrder;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** Test hook: the response bundle of every following transaction, delivered as a success. */
    public static synchronized void setTestResponse(Bundle response) {
        sTestResponse = response;
    }

    public synchronized void initialize(PaytmOrder order, PaytmMerchant merchant, PaytmClientCertificate certificate) {
        mOrder = order;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader,
            boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        synchronized (PaytmPGService.class) {
            if (sTestResponse != null) {
                callback.onTransactionSuccess(sTestResponse);
                return;
            }
        }
        Bundle response = new Bundle();
        response.putString("ORDERID", mOrder == null ? null : mOrder.getRequestParamMap().get("ORDER_ID"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Paytm is not available");
        callback.onTransactionFailure("Paytm is not available", response);
    }
}
