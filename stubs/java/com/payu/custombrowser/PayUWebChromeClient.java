package com.payu.custombrowser;

import android.webkit.WebChromeClient;

/**
 * Stand-in for the PayU Custom Browser 5.x PayUWebChromeClient, which passes the payment page's
 * progress to the Bank panel. The stand-in panel shows no progress, so this is a plain client.
 */
public class PayUWebChromeClient extends WebChromeClient {

    public PayUWebChromeClient(Bank bank) {
    }
}
