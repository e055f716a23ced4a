package com.payu.india.Tasks;

import com.payu.india.Interfaces.PaymentRelatedDetailsListener;
import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x GetPaymentRelatedDetailsTask: asks PayU's merchant web service for
 * the payment options of the user credentials in the config's data.
 */
public class GetPaymentRelatedDetailsTask extends MerchantServiceTask {

    private final PaymentRelatedDetailsListener mListener;

    public GetPaymentRelatedDetailsTask(PaymentRelatedDetailsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        mListener.onPaymentRelatedDetailsResponse(payuResponse);
    }
}
