/*
 * Builds the quote comparison once, in onCreate, from the trip in the intent; there is no loader
 * and no reload. One string array per aspect is filled by quote index, then each array goes to
 * ComparePackageActivity.addRow in a fixed row order. onResume only reports the screen name.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TableLayout;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.utils.UtilFunctions;

import org.parceler.Parcels;

import static com.dallezo.traveller.ComparePackageActivity.addRow;

/**
 * The quotes of the trip in requested_trip_obj side by side, one column per quote and one row per
 * aspect: agent, price, duration, hotels, flights, cabs, inclusions and exclusions.
 */
public class CompareQuoteActivity extends BaseActivity {

    private RequestedTrip requestedTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_quote);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.compare_quotes);
        // The trip's quotes list must be present, because its size fixes the number of columns.
        requestedTrip = Parcels.unwrap(getIntent().getParcelableExtra("requested_trip_obj"));

        // The table is not cleared first, because it is filled only once for each freshly inflated
        // layout.
        TableLayout table = (TableLayout) findViewById(R.id.compare_table);
        // Every array below has one slot per quote, so slot i is column i after the label.
        int count = requestedTrip.quotes.size();
        String[] agents = new String[count];
        String[] prices = new String[count];
        String[] durations = new String[count];
        String[] hotels = new String[count];
        String[] flights = new String[count];
        String[] cabs = new String[count];
        String[] includes = new String[count];
        String[] excludes = new String[count];
        for (int i = 0; i < count; i++) {
            Quote quote = requestedTrip.quotes.get(i);
            agents[i] = UtilFunctions.getDisplayName(quote.user);
            // Per-person quotes say so; others are the total for the trip.
            prices[i] = UtilFunctions.formatPriceWithCurrency(this, quote, requestedTrip.adult)
                    + ("per person".equalsIgnoreCase(quote.perperson) ? " /person" : " (total)");
            // Only days are shown here; unlike the package table, there is no nights count.
            durations[i] = getResources().getQuantityString(R.plurals.days_count, quote.days, quote.days);
            // Hotels, flights and cabs are raw strings; addRow turns empty ones into a dash and
            // renders any HTML.
            hotels[i] = quote.hotels;
            flights[i] = quote.flights;
            cabs[i] = quote.cabs;
            includes[i] = quote.includes;
            excludes[i] = quote.excludes;
        }
        // Row order is set by the order of these calls.
        addRow(table, R.string.compare_agent, agents);
        addRow(table, R.string.compare_price, prices);
        addRow(table, R.string.compare_duration, durations);
        addRow(table, R.string.compare_hotels, hotels);
        addRow(table, R.string.compare_flights, flights);
        addRow(table, R.string.compare_cabs, cabs);
        addRow(table, R.string.compare_inclusions, includes);
        addRow(table, R.string.compare_exclusions, excludes);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("CompareQuotes");
    }
}
