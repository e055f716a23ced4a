/*
 * Loads an EBS payment page in the inherited web view and watches its navigation to detect
 * completion. onCreate builds the URL from the arguments, and onViewCreated installs the client
 * and loads that URL. The client sets paymentSucceeded once a finished page's URL contains
 * /action/success. After that, navigating to the sign-in URL is intercepted: a toast is shown and
 * the host's onContinueClicked is called.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import unnamed.ApiConfig;

public class EBSPaymentFragment extends InAppBrowserFragment {
    private String tripId;
    private String paymentId;
    private String paymentUrl;
    private PaymentSuccessFragment.OnPaymentSuccessClickListener successListener;
    private boolean paymentSucceeded;
    private String lastUrl;

    public static EBSPaymentFragment newInstance(Bundle bundle) {
        EBSPaymentFragment fragment = new EBSPaymentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing trip_id becomes the string "-1".
        tripId = "" + args.getInt("trip_id", -1);

        // With payment_id the URL carries only that id. Otherwise it is built from trip, amount
        // and currency, e.g. "…/ebs?requested_trip_id=12&amount=5000&currency=INR".
        if (args.containsKey("payment_id")) {
            paymentId = "" + args.getInt("payment_id", -1);
            paymentUrl = ebsBaseUrl + "payment_id=" + paymentId;
        } else {
            long amount = args.getLong("amount");
            String currency = args.getString("currency");
            paymentUrl = ebsBaseUrl + "requested_trip_id=" + tripId + "&amount=" + amount + "&currency=" + currency;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreenView("EBSPaymentScreen");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context has to implement the success listener; otherwise attaching fails
            // with a ClassCastException that names the host class.
            successListener = (PaymentSuccessFragment.OnPaymentSuccessClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement OnPaymentSuccessClickListener");
        }
    }

    /**
     * The base ends with "?", so the query parameters in onCreate are appended directly.
     */
    private static final String ebsBaseUrl = ApiConfig.BASE_URL +
        "/ebs?";

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            lastUrl = url;
            // The sign-in URL is compared ignoring case, and it is only intercepted after success;
            // before that, it loads normally through the default handling.
            if (url.equalsIgnoreCase(ApiConfig.BASE_URL +
                "/browsing/v1/users/sign_in") && paymentSucceeded) {
                Toast.makeText(getActivity().getApplicationContext(), "Payment done.", Toast.LENGTH_LONG).show();
                successListener.onContinueClicked();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            lastUrl = url;
            // The flag only ever turns true and is never reset for this fragment instance.
            if (lastUrl != null && lastUrl.contains("/action/success")) {
                paymentSucceeded = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client is installed before loadUrl, so the first page load is watched too.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(paymentUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
