package com.payu.india.Tasks;

import com.payu.india.Interfaces.GetEmiAmountAccordingToInterestApiListener;
import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x GetEmiAmountAccordingToInterestTask: asks PayU's merchant web service for
 * the EMI tenures for the amount in the config's data.
 */
public class GetEmiAmountAccordingToInterestTask extends MerchantServiceTask {

    private final GetEmiAmountAccordingToInterestApiListener mListener;

    public GetEmiAmountAccordingToInterestTask(GetEmiAmountAccordingToInterestApiListener listener) {
        mListener = listener;
    }

    @Override
    protected void onPostExecute(PayuResponse payuResponse) {
        mListener.onEmiAmountAccordingToInterestApiResponse(payuResponse);
    }
}
