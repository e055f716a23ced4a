package com.payu.india.Payu;

import android.content.Context;

import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;

/**
 * Stand-in for the PayU India SDK 4.x Payu singleton. PayU is a payment gateway and is not
 * rebuilt: every merchant web service call (payment details, EMI amounts, card deletion) answers
 * with a failure, unless a test has set the answer through setTestResponse.
 */
public class Payu {

    private static Payu sInstance;
    private static PayuResponse sTestResponse;

    private final Context mContext;

    private Payu(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Payu setInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Payu(context);
        }
        return sInstance;
    }

    /** Test hook: the answer of every following merchant web service call; null restores the failure. */
    public static synchronized void setTestResponse(PayuResponse response) {
        sTestResponse = response;
    }

    /** What a merchant web service call answers here. */
    public static synchronized PayuResponse merchantServiceResponse() {
        if (sTestResponse != null) {
            return sTestResponse;
        }
        PostData status = new PostData();
        status.setCode(PayuErrors.SERVICE_UNAVAILABLE);
        status.setStatus("ERROR");
        status.setResult("The PayU merchant web service is not available");
        PayuResponse response = new PayuResponse();
        response.setResponseStatus(status);
        return response;
    }
}
