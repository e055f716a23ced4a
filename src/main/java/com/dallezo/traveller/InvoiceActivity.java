/*
 * Shows the invoice screen for invoice-download and quote-invoice deep links, installs its toolbar
 * as the action bar and closes the activity when the toolbar's navigation button is pressed.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.utils.Analytics;

/**
 * Each path form is accepted on http, https and the app's own scheme; onCreate here reads none of
 * the captured invoice_id or quote_id values.
 */
@DeepLink({"http://tripsite.example/invoice/download/{invoice_id}",
           "https://tripsite.example/invoice/download/{invoice_id}",
           "tt://tripsite.example/invoice/download/{invoice_id}",
           "http://tripsite.example/quotes/{quote_id}/invoices/{invoice_id}",
           "https://tripsite.example/quotes/{quote_id}/invoices/{invoice_id}",
           "tt://tripsite.example/quotes/{quote_id}/invoices/{invoice_id}"
})
public class InvoiceActivity extends BaseActivity implements Analytics {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation button finishes this activity directly instead of going through any back
        // handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
