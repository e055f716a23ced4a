package com.paytm.pgsdk;

/**
 * Stand-in for the Paytm PG SDK 2.x PaytmClientCertificate, the optional client certificate of
 * PaytmPGService.initialize (callers pass none).
 */
public class PaytmClientCertificate {
}
