package com.payu.custombrowser;

/**
 * Stand-in for the PayU Custom Browser 5.x PayUCustomBrowserCallback: how a transaction in the
 * custom browser ended. payuResponse is PayU's JSON answer, merchantResponse what the merchant's
 * success or failure URL returned.
 */
public abstract class PayUCustomBrowserCallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onPaymentTerminate() {
    }
}
