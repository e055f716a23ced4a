/*
 * Hosts one full-screen list fragment chosen by the VIEW_TYPE extra, which is also the toolbar
 * title and the fragment's tag. A missing or unknown type closes the screen at once.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.traveller.ui.AccommodationAllFragment;
import com.dallezo.traveller.ui.AttractionAllFragment;
import com.dallezo.traveller.ui.TestimonialAllFragment;

/**
 * The full list behind a "view more" link, chosen by VIEW_TYPE: "Attractions" (a city's
 * attractions), "Reviews" (testimonials) or "Hotels" (a destination's hotels). The list fragment
 * gets this screen's extras as its arguments.
 */
public class ViewMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is the type string exactly as it was passed.
        String viewType = getIntent().getStringExtra("VIEW_TYPE");
        setTitle(viewType);

        // Only on a first start: after recreation the fragment manager restores the fragment under
        // its tag, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(viewType, getIntent().getExtras());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, fragment, viewType)
                    .commit();
        }
    }

    private Fragment createFragment(String viewType, Bundle extras) {
        // The matches are exact and case-sensitive. The literal comes first, so a null type falls
        // through every branch to null.
        if ("Attractions".equals(viewType)) {
            return AttractionAllFragment.newInstance(extras);
        } else if ("Reviews".equals(viewType)) {
            return TestimonialAllFragment.newInstance(extras);
        } else if ("Hotels".equals(viewType)) {
            return AccommodationAllFragment.newInstance(extras);
        }
        return null;
    }
}
