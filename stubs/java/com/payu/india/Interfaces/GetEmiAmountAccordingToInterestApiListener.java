package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x GetEmiAmountAccordingToInterestApiListener: receives the answer about
 * the EMI tenures of each bank for an amount.
 */
public interface GetEmiAmountAccordingToInterestApiListener {

    void onEmiAmountAccordingToInterestApiResponse(PayuResponse payuResponse);
}
