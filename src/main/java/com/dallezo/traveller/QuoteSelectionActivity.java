/*
 * Lets the user pick exactly COMPARE_COUNT of the trip's quotes and opens the comparison. onCreate
 * adds one checkbox per quote, tagged with its Quote. onCheckedChanged keeps selectedQuotes in
 * step with the boxes, caps the selection by disabling the unchecked boxes, and enables the
 * compare button only at the exact count. onClick copies the trip without its quotes, attaches the
 * picked ones and starts CompareQuoteActivity.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Picks two of the trip's quotes (requested_trip_obj) for CompareQuoteActivity, which then gets
 * the trip with only those quotes.
 */
public class QuoteSelectionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * An exact count: it is both the cap on selection and the only count at which compare is
     * enabled.
     */
    private static final int COMPARE_COUNT = 2;

    private RequestedTrip requestedTrip;
    /**
     * Kept in the order the boxes were checked, which becomes the column order in the comparison.
     */
    private final List<Quote> selectedQuotes = new ArrayList<>();
    private final List<CheckBox> checkBoxes = new ArrayList<>();
    private Button compareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(R.string.select_quotes_to_compare);
        requestedTrip = Parcels.unwrap(getIntent().getParcelableExtra("requested_trip_obj"));

        LinearLayout list = (LinearLayout) findViewById(R.id.quote_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        // One checkbox per quote, in list order; the tag lets the listener find its quote without
        // an index.
        for (Quote quote : requestedTrip.quotes) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.item_quote_selection, list, false);
            checkBox.setText(UtilFunctions.getDisplayName(quote.user) + "\n"
                    + UtilFunctions.formatPriceWithCurrency(this, quote, requestedTrip.adult));
            checkBox.setTag(quote);
            checkBox.setOnCheckedChangeListener(this);
            list.addView(checkBox);
            checkBoxes.add(checkBox);
        }
        compareButton = (Button) findViewById(R.id.btn_compare);
        compareButton.setOnClickListener(this);
        // Stays disabled until the selection reaches COMPARE_COUNT.
        compareButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("QuoteSelection");
    }

    /**
     * Once two quotes are picked the others are disabled, until one is unpicked.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        Quote quote = (Quote) button.getTag();
        if (checked) {
            selectedQuotes.add(quote);
        } else {
            // Removes the same Quote object that the tag supplied when it was added.
            selectedQuotes.remove(quote);
        }
        boolean full = selectedQuotes.size() == COMPARE_COUNT;
        for (CheckBox checkBox : checkBoxes) {
            // With quotes A, B and C and both A and B checked, C is disabled, while A and B stay
            // enabled so they can be unchecked; unchecking B leaves one quote picked and enables
            // all three again.
            checkBox.setEnabled(!full || checkBox.isChecked());
        }
        compareButton.setEnabled(full);
    }

    @Override
    public void onClick(View view) {
        // The trip gets a new list copied from selectedQuotes, so later checking or unchecking
        // does not change the trip that is sent.
        RequestedTrip trip = requestedTrip.getRequestedTripWithoutQuote();
        trip.quotes = new ArrayList<>(selectedQuotes);
        Intent intent = new Intent(this, CompareQuoteActivity.class);
        intent.putExtra("requested_trip_obj", Parcels.wrap(trip));
        startActivity(intent);
    }
}
