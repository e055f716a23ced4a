package com.payu.custombrowser;

/**
 * Stand-in for the PayU Custom Browser 5.x CustomBrowserConfig: the transaction the custom browser
 * posts to the PayU payment page.
 */
public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    private String payuPostData;
    private String postUrl;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
    }

    public String getTransactionID() {
        return transactionId;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public void setPostURL(String postUrl) {
        this.postUrl = postUrl;
    }
}
