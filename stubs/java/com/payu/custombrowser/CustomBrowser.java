package com.payu.custombrowser;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the PayU Custom Browser 5.x CustomBrowser, which opens the PayU payment page and
 * reports the transaction's outcome. PayU is a payment gateway and is not rebuilt: every
 * transaction fails at once, unless a test has set PayU's answer through setTestResponse.
 */
public class CustomBrowser {

    private static String sTestResponse;

    /** Test hook: PayU's JSON answer to every following transaction, reported as a success. */
    public static synchronized void setTestResponse(String payuResponse) {
        sTestResponse = payuResponse;
    }

    public void addCustomBrowser(Activity activity, CustomBrowserConfig config, PayUCustomBrowserCallback callback) {
        String testResponse;
        synchronized (CustomBrowser.class) {
            testResponse = sTestResponse;
        }
        if (testResponse != null) {
            callback.onPaymentSuccess(testResponse, null);
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("status", "failure");
            response.put("txnid", config.getTransactionID());
            response.put("Error_Message", "PayU is not available");
            callback.onPaymentFailure(response.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
