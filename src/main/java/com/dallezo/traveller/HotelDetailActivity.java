package com.dallezo.traveller;

import android.os.Bundle;

import com.dallezo.traveller.ui.hoteldetail.HotelDetailFragment;

public class HotelDetailActivity extends BaseActivity {

    private HotelDetailFragment hotel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427367);

        // The fragment is added only on first creation. After recreation the restored fragment is
        // looked up by its tag and assigned to hotel.
        if (savedInstanceState == null) {
            hotel = HotelDetailFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, hotel, "fragment_hotel_detail").commit();
        } else {
            hotel = (HotelDetailFragment) getSupportFragmentManager().findFragmentByTag("fragment_hotel_detail");
        }
    }

    @Override
    public void onBackPressed() {
        // the fragment may consume the back press itself
        if (hotel != null && hotel.isToolbarCollapsed()) {
            return;
        }
        super.onBackPressed();
    }
}
