package com.payu.india.Payu;

/**
 * Stand-in for the PayU India SDK 4.x PayUSdkDetails: the SDK's identity, which the custom browser
 * is told about.
 */
public class PayUSdkDetails {

    public String getSdkVersionName() {
        return "4.x-stand-in";
    }
}
