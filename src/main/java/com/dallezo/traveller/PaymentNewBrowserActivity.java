package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;

import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.CustomBrowserConfig;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.india.Model.PayuConfig;

/**
 * Hands the PayU form data to the PayU custom browser and returns its outcome as the activity
 * result: PayU's JSON answer under "payu_response" and the merchant page's answer under "result".
 */
public class PaymentNewBrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        PayuConfig payuConfig = getIntent().getParcelableExtra("payuConfig");

        // The custom browser names the transaction by the key and txnid of the form data.
        String key = null;
        String txnid = null;
        for (String pair : payuConfig.getData().split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && field[0].equals("key")) {
                key = field[1];
            } else if (field.length == 2 && field[0].equals("txnid")) {
                txnid = field[1];
            }
        }
        CustomBrowserConfig config = new CustomBrowserConfig(key, txnid);
        config.setPayuPostData(payuConfig.getData());
        // Any non-zero environment is PayU's test system.
        config.setPostURL(payuConfig.getEnvironment() != 0
                ? "https://mobiletest.payu.in/_payment" : "https://secure.payu.in/_payment");
        new CustomBrowser().addCustomBrowser(this, config, new PayUCustomBrowserCallback() {
            @Override
            public void onPaymentSuccess(String payuResponse, String merchantResponse) {
                finishWithResult(RESULT_OK, payuResponse, merchantResponse);
            }

            @Override
            public void onPaymentFailure(String payuResponse, String merchantResponse) {
                finishWithResult(RESULT_CANCELED, payuResponse, merchantResponse);
            }

            @Override
            public void onPaymentTerminate() {
                finish();
            }
        });
    }

    private void finishWithResult(int resultCode, String payuResponse, String merchantResponse) {
        Intent data = new Intent();
        data.putExtra("payu_response", payuResponse);
        data.putExtra("result", merchantResponse);
        setResult(resultCode, data);
        finish();
    }
}
