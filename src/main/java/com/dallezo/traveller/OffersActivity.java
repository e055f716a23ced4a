/*
 * Hosts an OfferListFragment in a single-fragment layout under a toolbar whose navigation button
 * finishes the activity; the offers deep links declared on the class open it.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.dallezo.traveller.ui.OfferListFragment;

@DeepLink({"https://holidayplanner.example/offers", "http://holidayplanner.example/offers", "tt://holidayplanner.example/offers"})
public class OffersActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, OfferListFragment.newInstance(getPageUrl()), "OfferListFragment").commit();
        }
    }

    @Override
    protected String getPageUrl() {
        String pageUrl = super.getPageUrl();
        // Falls back to the fixed offers URL whenever the base class returns null or an empty
        // string.
        return TextUtils.isEmpty(pageUrl) ? "https://holidayplanner.example/offers" : pageUrl;
    }
}
