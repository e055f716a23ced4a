package com.payu.custombrowser;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the PayU Custom Browser 5.x PayUWebViewClient: loads the payment pages in the
 * WebView and tells the Bank panel when the bank's page fails to load.
 */
public class PayUWebViewClient extends WebViewClient {

    private final Bank mBank;

    // The merchant key serves the real panel's analytics, which the stand-in does not send.
    public PayUWebViewClient(Bank bank, String merchantKey) {
        mBank = bank;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            mBank.onBankError();
        }
    }
}
