/*
 * Shows a single day of a travel package: a hero image, title, category chips, HTML description,
 * tips, up to five inclusions, and a toolbar that fills in with the primary colour as the page
 * scrolls. newInstance packs the trip day (wrapped with Parceler) and two strings into arguments
 * that onCreate unpacks before onCreateView binds them. The fragment is its own click listener for
 * the hero image, which opens a photo viewer with all of the day's pictures. The toolbar's back
 * arrow finishes the whole hosting activity.
 */
package com.dallezo.traveller.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewPhotosActivity;
import com.dallezo.traveller.model.Image;
import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChipsView;
import com.dallezo.traveller.view.InclusionListLayout;

import java.util.ArrayList;

import android.support.v4.content.ContextCompat;
import android.databinding.DataBindingUtil;
import unnamed.FragmentTripDayBinding;
import com.bumptech.glide.Glide;
import org.parceler.Parcels;
import android.support.v4.view.ViewCompat;

public class PackageTripDayFragment extends BaseFragment implements View.OnClickListener{

    private PackageDetail.TripDay tripDay;
    private String headingView;
    private String destinationName;
    private FragmentTripDayBinding binding;

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static PackageTripDayFragment newInstance( PackageDetail.TripDay tripDay,  String headingView,  String destinationName) {
        PackageTripDayFragment mFragment = new PackageTripDayFragment();
         Bundle mBundle = new Bundle();
         mBundle.putParcelable("TRIP_DAY", Parcels.wrap(tripDay));
        mBundle.putString("heading_view", headingView);
        mBundle.putString("destination_name", destinationName);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripDay = Parcels.unwrap(getArguments().getParcelable("TRIP_DAY"));
        headingView=getArguments().getString("heading_view");
        destinationName=getArguments().getString("destination_name");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trip_day, container, false);
        binding.setTripDay(tripDay);

        // Only with at least one image does the hero get a click listener, so onClick never opens
        // the viewer with an empty list.
        if (tripDay.images.size() > 0) {
            Glide.with(getContext())
                    .load(tripDay.images.get(0).pictureDetails.picture)
                    .placeholder(R.drawable.ic_hero_default_small)
                    .error(R.drawable.ic_hero_default_small)
                    .centerCrop()
                    .into(binding.heroImage);
            binding.heroImage.setOnClickListener(this);
        } else {
            binding.heroImage.setImageResource(R.drawable.ic_hero_default_small);
        }

        binding.titleView.setText(tripDay.title);

        ChipsView categoriesView = binding.categoriesChips;
        // Tokens are set only on a fresh creation with empty chips, so a view rebuilt from saved
        // state does not get them again.
        if (categoriesView.getObjects().size() == 0 && savedInstanceState == null) {
            categoriesView.setTokens(tripDay.categories);
        }
        // The description is HTML markup, converted to styled text.
        binding.descriptionView.setText(Html.fromHtml(tripDay.description));

        binding.inclusionsHeading.setText("Inclusions");
        binding.tipsView.setText(UtilFunctions.joinNonEmpty(",", tripDay.tips));
        // Title is the heading, two spaces, then the cities joined with commas by joinNonEmpty.
        binding.toolbar.setTitle(String.format("%s  %s", headingView, UtilFunctions.joinNonEmpty(",", tripDay.cities)));
        binding.toolbar.setTitleTextColor(Color.WHITE);
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        binding.toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        setupScrollToolbar();

        InclusionListLayout inclusionListLayout = (InclusionListLayout) binding.inclusionsContainer.findViewById(R.id.inclusion_list_layout);
        // At most five inclusions show up front: 8 show 5, 3 show 3, with the "view all" label
        // passed along.
        inclusionListLayout.setAllInclusions(tripDay.inclusions, Math.min(tripDay.inclusions.size(), 5), true, getString(R.string.btn_view_all));

        return binding.getRoot();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The toolbar keeps the RGB of blue_primary while the scroll position drives its alpha.
     */
    private void setupScrollToolbar() {
        int mainColor = ContextCompat.getColor(getContext(), R.color.blue_primary);
        final int red = Color.red(mainColor), green = Color.green(mainColor),blue = Color.blue(mainColor);
        final float elevation = UtilFunctions.dpToPx(getContext(), 2.0F);

        final Toolbar toolbar = binding.toolbar;

        // keep track of the last alpha and only update the toolbar when the value changes
        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // Starts at 0, so scroll events at the top cause no update until the offset changes.
            int lastAlpha;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha is the scroll offset in pixels, capped at 255: scrolling 100px gives alpha
                // 100, and from 255px on the toolbar is fully opaque and gets 2dp of elevation,
                // which drops back to 0 below that.
                int alpha = Math.abs(scrollY);
                if (alpha > 255) alpha = 255;

                if (lastAlpha != alpha) {
                    ViewCompat.setElevation(toolbar, (alpha == 255) ? elevation : 0);
                    toolbar.setBackgroundColor(Color.argb(alpha, red, green, blue));
                    lastAlpha = alpha;
                }
            }
        });

    }

    @Override
    public void onClick( View v) {
        ArrayList<Image> images = new ArrayList<>();


        // Each picture URL becomes an Image with an empty second field, in the day's image order.
        for (PackageDetail.Picture pic : tripDay.images) {
            images.add(new Image(pic.pictureDetails.picture, ""));
        }

        Intent intent = new Intent(getActivity(), ViewPhotosActivity.class);
        // The extra is stored under this literal key; the receiving activity has to read the same
        // string.
        intent.putExtra("i am the parcel", Parcels.wrap(images));
        startActivity(intent);
    }
}
