package com.payu.india.Tasks;

import android.os.AsyncTask;

import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Payu.Payu;

/**
 * What the SDK's merchant web service tasks share: the call runs in the background and answers
 * what the Payu stand-in answers (a failure unless a test set a response).
 */
abstract class MerchantServiceTask extends AsyncTask<PayuConfig, String, PayuResponse> {

    @Override
    protected PayuResponse doInBackground(PayuConfig... configs) {
        return Payu.merchantServiceResponse();
    }
}
