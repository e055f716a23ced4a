/*
 * Shows the map for a location passed in the launching intent: the toolbar's close icon finishes
 * the activity, and a LocationMapFragment built from the intent extras fills the container.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import unnamed.LocationMapFragment;

/**
 * Activity for showing map of a given location
 */
public class MapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_modal_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, LocationMapFragment.newInstance(getIntent().getExtras()), "LocationMapFragment")
                    .commit();
    }
}
