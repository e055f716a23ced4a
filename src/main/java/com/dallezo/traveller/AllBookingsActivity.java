/*
 * Shows the bookings screen under a dark gradient toolbar whose back arrow finishes the activity,
 * and sends the user back to the home screen when the no-bookings fragment reports a booking
 * click.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.traveller.ui.NoBookingsFragment;

public class AllBookingsActivity extends BaseActivity implements NoBookingsFragment.OnBookingClickListener {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bookings);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryTextColorDark));
        toolbar.setNavigationIcon(R.drawable.vector_action_arrow);
        toolbar.setBackgroundResource(R.drawable.gradient_dark_blue_top_bar);
        // The navigation arrow only finishes this activity and does not start any other screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBookingClick() {
        // Return to the home screen on its first tab.
        Intent intent = new Intent(AllBookingsActivity.this, HomeActivity.class);
        intent.putExtra("selected_index", 0);
        // If HomeActivity is already on the back stack, CLEAR_TOP removes the activities above it,
        // this one included, instead of stacking a new home screen on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
