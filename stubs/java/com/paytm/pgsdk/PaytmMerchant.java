package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm PG SDK 2.x PaytmMerchant: the merchant's checksum generation and
 * validation URLs. The stand-in gateway signs nothing, so it keeps neither.
 */
public class PaytmMerchant {

    public PaytmMerchant(String checksumGenerationUrl, String checksumValidationUrl) {
    }
}
