package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x DeleteCardApiListener: receives the answer about
 * the deletion of a stored card.
 */
public interface DeleteCardApiListener {

    void onDeleteCardApiResponse(PayuResponse payuResponse);
}
