/*
 * Shows one package's detail by hosting PackageDetail1Fragment, which receives the launching
 * intent's extras; app and web deep links on a package path open it. The fragment is held in a
 * field so that back presses are dropped while its gallery is expanded. A button click opens the
 * wishlist through a tracked start, and the page URL is built from the package name and id extras
 * when the base class supplies none.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.dallezo.traveller.app.AppDeepLink;
import com.dallezo.traveller.app.WebDeepLink;
import com.dallezo.traveller.ui.pkgDetail.PackageDetail1Fragment;
import com.dallezo.traveller.utils.Autils;

@AppDeepLink("/packages/{arg_package_name}")
@WebDeepLink({"/packages/{arg_package_name}"})
public class PackageDetailActivity extends BaseActivity implements View.OnClickListener {

    // Set in onCreate from the new instance, or after recreation by looking up the tag
    // PackageDetailFragment; onBackPressed reads it.
    private Fragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            detailFragment = PackageDetail1Fragment.newInstance(getIntent().getExtras());
            fragmentTransaction.add(R.id.container, detailFragment, "PackageDetailFragment");
            fragmentTransaction.commit();
        } else {
            // The fragment manager has restored the fragment, but this field starts out empty, so
            // the fragment is found again by its tag.
            detailFragment = getSupportFragmentManager().findFragmentByTag("PackageDetailFragment");
        }

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes on the home item but still passes the item to the superclass and returns
            // its result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnWishList:
                Intent wishlistIntent = new Intent(this, WishlistActivity.class);
                wishlistIntent.putExtra("arg_open_package", true);
                // The event origin passed along is built from this page's full name and the Global
                // Menu section.
                startTrackedActivity(wishlistIntent, Autils.buildEventOriginUri(getPageFullName(), "Global Menu", "", ""));
                break;
        }
    }

    @Override
    public String getPageUrl() {
        String pageUrl = super.getPageUrl();
        if (TextUtils.isEmpty(pageUrl)) {
            String packageName = getIntent().getStringExtra("arg_package_name");
            String id = getIntent().getStringExtra("id");
            // Both extras must be non-empty or the URL is null. Example: a package name goa-trip
            // fills the placeholder to give a URL whose path ends in packages/goa-trip.
            pageUrl = (TextUtils.isEmpty(id) || TextUtils.isEmpty(packageName)) ? null :
                    "https://holidayplanner.example/packages/{arg_package_name}".replace("{arg_package_name}", packageName).replace("{id}", id);
        }
        return pageUrl;
    }

    @Override
    public void onBackPressed() {
        // While the fragment reports an expanded gallery the press is dropped here and the
        // activity neither finishes nor pops; with a null field back behaves normally. The cast
        // expects the tagged fragment to be a PackageDetail1Fragment.
        if (detailFragment == null || !((PackageDetail1Fragment) detailFragment).isGalleryExpanded()) {
            super.onBackPressed();
        }
    }
}
