/*
 * Shows the package list for one destination, seeding the container with a review-model list
 * fragment and picking a page setup, with or without a call-to-action, from `ctaConfig` and from
 * whether a destination came in the intent. Package picks open the package detail screen, and the
 * plan-holidays button goes to the shared CTA handler. The page URL falls back to one built from
 * the destination name when the base class yields none.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.ui.PackageListFragment;
import com.dallezo.traveller.ui.PackageListReviewModelFragment;
import com.dallezo.traveller.ui.PackagesFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.view.TTTextView;

import unnamed.EventObject;
import unnamed.EventParam;
import org.parceler.Parcels;
import unnamed.TrackEvent;

public class PackageListReviewModelActivity extends BaseActivity implements View.OnClickListener,
        PackagesFragment.OnPackageSelectedListener {

    private Destination destination;
    private LinearLayout bottomCtaContainer;
    private TTTextView headerText;
    /**
     * Swaps in the full list fragment under the same tag as the first fragment and adds a
     * back-stack entry, so Back returns to the review-model list.
     */
    private View.OnClickListener openPackageListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, PackageListFragment.newInstance
                    (getIntent().getExtras()), "PackageListFragment").addToBackStack(null).commit();
        }
    };
    private TTTextView planHolidaysButton;
    int abVariant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before `super.onCreate`, so the value is already set while the base class's
        // `onCreate` runs.
        abVariant = PrefUtils.getExperimentVariations(getContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_list);
        bottomCtaContainer = (LinearLayout) findViewById(R.id.bottom_cta_container);
        headerText = (TTTextView) findViewById(R.id.header_text);
        planHolidaysButton = (TTTextView) findViewById(R.id.plan_holidays);

        // May end up null, and every branch below has a path for a null destination.
        destination = (Destination) Parcels.unwrap(getIntent().getParcelableExtra(DestinationDetailActivity
                .destinationExtraKey));
        planHolidaysButton.setOnClickListener(this);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, PackageListReviewModelFragment
                    .newInstance(getIntent().getExtras()), "PackageListFragment").commit();
        }
        // Branch table: `bottomCta` adds the bottom bar and a CTA page; `plpCta` alone gives a
        // plain page; with no config or neither flag, the CTA page is used only when a destination
        // is known.
        if (ctaConfig != null && ctaConfig.bottomCta) {
            addBottomCta(bottomCtaContainer, 1);
            if (destination != null)
                setupPageWithCta("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            else
                setupPageWithCta("Package List Page", null, Autils.pageFullName("Package List Page"));
        } else if (ctaConfig != null && ctaConfig.plpCta) {
            if (destination != null)
                setupPage("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            else
                setupPage("Package List Page", (String) null, Autils.pageFullName("Package List Page"));
        } else {
            if (destination != null)
                setupPageWithCta("Package List Page", destination.name, Autils.pageFullName("Package List Page"));
            else
                setupPage("Package List Page", (String) null, Autils.pageFullName("Package List Page"));
        }
    }

    @Override
    protected boolean isDefaultCtaVisible() {
        // True when there is no config or `plpCta` is off, e.g. a null config shows the default
        // CTA.
        return ctaConfig == null || !ctaConfig.plpCta;
    }

    @Override
    @TrackEvent(name = "Package Clicked", type = 100)
    public void onPackageSelected(@EventObject Package packageSelected, @EventParam(key =
            "event_origin_uri") String eventOriginUri, @EventParam(key =
            "page_fullname") String pageFullName) {
        // The detail screen gets the package's `setUrl`, id and wrapped destinations, and the
        // origin URI goes through `startActivityWithOrigin`.
        Intent intent = new Intent(this, PackageDetailActivity.class);
        intent.putExtra("arg_package_name", packageSelected.setUrl);
        intent.putExtra("id", packageSelected.id);
        intent.putExtra("arg_destination", Parcels.wrap(packageSelected.destinations));
        startActivityWithOrigin(intent, eventOriginUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageUrl() {
        // The base URL wins when it is non-empty. Otherwise a null destination gives null, and a
        // destination named Goa gives a template path ending in Goa-packages; the name is inserted
        // as is, with no case change or encoding.
        String url = super.getPageUrl();
        if (TextUtils.isEmpty(url)) {
            if (destination == null) {
                return null;
            }
            url = "https://holidays-portal.example/{title}-packages".replace("{title}", destination.name);
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // Only the plan-holidays button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.plan_holidays:
                handleCtaClick("Package List/Main", "PLAN MY HOLIDAYS");
                break;
        }
    }
}
