package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

/**
 * Stand-in for the PayU India SDK 4.x PaymentRelatedDetailsListener: receives the answer about
 * the payment options (stored cards, EMI banks, net-banking banks) of a merchant.
 */
public interface PaymentRelatedDetailsListener {

    void onPaymentRelatedDetailsResponse(PayuResponse payuResponse);
}
