/*
 * Hosts a payment page. It reads a `PayuConfig` from the extras, picks the test or live endpoint
 * by environment, pulls txnid, key and pg from the form data, and POSTs that same data into a
 * WebView. If the custom-browser `Bank` class loads, a `Bank` fragment is attached to the help
 * container and drives the WebView clients, registering its OTP receivers through this activity.
 * Otherwise the WebView is set up directly, and a JavaScript bridge named "PayU" lets the page
 * return a result and close the screen. Back needs a confirmation dialog before the activity ends
 * with `RESULT_CANCELED`.
 */
package com.dallezo.traveller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.payu.india.Model.PayuConfig;

import java.nio.charset.Charset;

import unnamed.HashServiceProvider;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.india.Payu.PayUSdkDetails;
import com.payu.custombrowser.Bank;


public class PaymentBrowserActivity extends BaseActivity {

    Bundle extras;
    String paymentUrl;
    PayuConfig payuConfig;
    /**
     * Set by the dialog's OK button and consumed by the next `onBackPressed` call, which resets
     * it.
     */
    boolean exitConfirmed = false;
    private WebView webView;
    /**
     * Holds the receiver registered via the `Bank` callbacks, so that unregistering releases that
     * same instance; null when none is registered.
     */
    private BroadcastReceiver otpReceiver = null;
    private String encoding = "UTF-8";
    /**
     * True when the form data has pg=NB; it selects the wide viewport in both branches.
     */
    private boolean netBankingFlow = false;

    @SuppressLint({"JavascriptInterface", "ValidFragment"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On restore from saved state, the base class gets null instead of the saved bundle and
        // `finish()` is requested, but `finish()` only schedules the close, so the rest of this
        // method still runs.
        if (null != savedInstanceState) {
            super.onCreate(null);
            finish();
        } else {
            super.onCreate(savedInstanceState);
        }

        setContentView(R.layout.activity_payment_browser);

        webView = (WebView) this.findViewById(R.id.payment_browser);

        extras = this.getIntent().getExtras();
        payuConfig = extras.getParcelable("payuConfig");

        // Environment 0 selects the live endpoint; any other value selects the test endpoint.
        if (payuConfig.getEnvironment() != 0) {
            paymentUrl = "https://mobiletest.payu.in/_payment";
        } else {
            paymentUrl = "https://secure.payu.in/_payment";
        }

        //set custom toolbar
        String title = getIntent().getStringExtra("title");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(title);
        setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //get txnid
        String[] postParams = payuConfig.getData().split("&");
        String txnid = null, key = null;

        // Example: "key=k1&txnid=t9&pg=NB&amount=10" gives key k1 and txnid t9 and sets
        // `netBankingFlow`; amount is ignored. A pair with no value is skipped, a later duplicate
        // overwrites an earlier one, and only the text between the first and second '=' is kept.
        for (String var : postParams) {
            String[] postParamsVal = var.split("=");
            if (postParamsVal.length >= 2) {
                switch (postParamsVal[0]) {
                    case "txnid":
                        txnid = postParamsVal[1];
                        break;
                    case "key":
                        key = postParamsVal[1];
                        break;
                    case "pg":
                        if (postParamsVal[1].contentEquals("NB")) {
                            netBankingFlow = true;
                        }
                        break;
                }
            }
        }


        Bank payUSdk;

        try {

            // Probes for the SDK class; a `ClassNotFoundException` moves setup to the
            // plain-WebView branch in the catch block.
            Class.forName("com.payu.custombrowser.Bank");

            payUSdk = new Bank() {
                @Override
                public void registerBroadcast(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
                    // The argument passed to unregister is ignored and the stored receiver is
                    // released instead; the null check makes repeated unregister calls harmless.
                    otpReceiver = broadcastReceiver;
                    PaymentBrowserActivity.this.registerReceiver(otpReceiver, intentFilter);
                }

                @Override
                public void unregisterBroadcast(BroadcastReceiver broadcastReceiver) {
                    if (otpReceiver != null) {
                        PaymentBrowserActivity.this.unregisterReceiver(otpReceiver);
                        otpReceiver = null;
                    }
                }

                // `onHelpUnavailable` and `onBankError` both hide the help panel and the
                // transition layout, while `onHelpAvailable` only shows the help panel and leaves
                // the transition layout as it is.
                @Override
                public void onHelpUnavailable() {
                    // Disable help button
                    PaymentBrowserActivity.this.findViewById(R.id.help_fragment).setVisibility(View.GONE);
                    PaymentBrowserActivity.this.findViewById(R.id.transition).setVisibility(View.GONE);

                }

                @Override
                public void onBankError() {
                    // Disable help button
                    PaymentBrowserActivity.this.findViewById(R.id.help_fragment).setVisibility(View.GONE);
                    PaymentBrowserActivity.this.findViewById(R.id.transition).setVisibility(View.GONE);
                }

                @Override
                public void onHelpAvailable() {
                    // Enable help button
                    PaymentBrowserActivity.this.findViewById(R.id.help_fragment).setVisibility(View.VISIBLE);

                }
            };
            Bundle sdkBundle = new Bundle();


            // The fragment receives view ids rather than views, so it can look up the WebView and
            // layouts itself.
            sdkBundle.putInt("webView", R.id.payment_browser);
            sdkBundle.putInt("tranLayout", R.id.transition);
            sdkBundle.putInt("mainLayout", R.id.main_layout);
            sdkBundle.putBoolean("viewPortWide", netBankingFlow);

            if (txnid == null) {
                // With no txnid in the form data, the current time in milliseconds is sent as a
                // string instead.
                sdkBundle.putString("txnid", String.valueOf(System.currentTimeMillis()));
            } else {
                sdkBundle.putString("txnid", txnid);
            }

            if (key == null) {
                sdkBundle.putString("merchantid", "could not find");
            } else {
                sdkBundle.putString("merchantid", key);
            }

            sdkBundle.putString("sdkname", new PayUSdkDetails().getSdkVersionName());


            // The `containsKey` check makes an absent extra mean true; `getBooleanExtra` alone
            // would default to false.
            if (this.getIntent().getExtras().containsKey("showCustom")) {
                boolean showCustom = this.getIntent().getBooleanExtra("showCustom", false);
                sdkBundle.putBoolean("showCustom", showCustom);
            } else {
                sdkBundle.putBoolean("showCustom", true);
            }
            sdkBundle.putBoolean("auto_select_otp", false);
            sdkBundle.putBoolean("auto_approve", false);
            sdkBundle.putInt("store_one_click_hash", 1);

            payUSdk.setArguments(sdkBundle);
            // Keeps the help panel drawn above the WebView.
            findViewById(R.id.help_fragment).bringToFront();
            // If attaching the fragment throws, the error is printed and the activity closes.
            try {
                getSupportFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.slide_up, // enter
                        R.anim.slide_down // exit
                ).add(R.id.help_fragment, payUSdk).commit();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }

            // Both WebView clients wrap the same `Bank` instance, so page events reach the
            // fragment.
            webView.setWebChromeClient(new PayUWebChromeClient(payUSdk));
            webView.setWebViewClient(new PayUWebViewClient(payUSdk, key));

            // post data on the payment url
            webView.postUrl(paymentUrl, payuConfig.getData().getBytes(Charset.defaultCharset()));

            HashServiceProvider hashServiceProvider = new HashServiceProvider();
            // key and txnid can still be null here if the form data lacked them.
            hashServiceProvider.checkHash(PaymentBrowserActivity.this, key, txnid);

        } catch (ClassNotFoundException e) {
            // if sdk not available
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Multiple windows and automatic window opening are enabled together, so pages may
            // open new windows.
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (netBankingFlow) {
                webView.getSettings().setUseWideViewPort(netBankingFlow);
            }
            // No SDK drives the transition layout in this branch, so it is hidden at once.
            findViewById(R.id.transition).setVisibility(View.GONE);
            // Bridge methods are called on a WebView background thread, hence `runOnUiThread`
            // before `setResult` and `finish`; the no-argument overloads pass an empty result.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onSuccess() {
                    onSuccess("");
                }

                @JavascriptInterface
                public void onSuccess(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", result);

                            // Success ends with `RESULT_OK` and failure with `RESULT_CANCELED`,
                            // and both carry the page's text under "result".
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });
                }

                @JavascriptInterface
                public void onFailure() {
                    onFailure("");
                }

                @JavascriptInterface
                public void onFailure(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", result);

                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    });
                }
            }, "PayU");

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            // JavaScript must be enabled for the "PayU" bridge to be reachable from the page.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            // `getBytes()` uses the platform default charset, the same encoding the SDK branch
            // uses.
            webView.postUrl(paymentUrl, payuConfig.getData().getBytes()); // post data on the payment url

            HashServiceProvider hashServiceProvider = new HashServiceProvider();
            hashServiceProvider.checkHash(PaymentBrowserActivity.this, key, txnid);

        }

    }

    @Override
    public void onBackPressed() {
        // Works in two passes: the first press only shows the dialog, and OK sets the flag and
        // calls this method again, so the second pass sets the canceled result and exits. The
        // toolbar's back icon comes here too.
        if (exitConfirmed) {
            exitConfirmed = false;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", "Transaction canceled due to back pressed!");
            setResult(RESULT_CANCELED, returnIntent);
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through OK or Cancel, and Cancel leaves
            // the flag false.
            builder.setCancelable(false);

            builder.setMessage("You are in the middle of completing your transaction. Do you want to exit?");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitConfirmed = true;
                    dialog.dismiss();
                    PaymentBrowserActivity.this.onBackPressed();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
