/*
 * Shows two tabs in a ViewPager, requested trips and the current trip, under a SlidingTabLayout
 * header. The inner FragmentPagerAdapter creates the pages. Later lookups find them by the tag
 * that adapter gives them, which tagForPage rebuilds from the pager id and position. Every page
 * selection asks the host activity, when it is a HomeActivity, to refresh requested trips. After a
 * state restore the current-trip page is recreated without its presenter, so onViewCreated
 * attaches a new one.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;
import com.dallezo.traveller.ui.duringtrip.CurrentTripPresenter;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.view.SlidingTabLayout;

/**
 * Renders requested trip and current trip fragment in a tabbed format
 */
public class MyRequestedTripFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private TripPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;


    /**
     * Stays null unless the host is a HomeActivity, which is why onPageSelected checks it before
     * use.
     */
    private OnRequestedTripListener callback;

    /**
     * Change the tab in the viewPager to the specified index
     *
     * @param tabIndex Id of the index
     */
    public void selectPage(int tabIndex) {
        // Ignored before the view exists or when the index is outside the range from 0 to the page
        // count; with two tabs, 2 is ignored. The switch is animated.
        if (viewPager != null && viewPager.getAdapter() != null &&
                tabIndex >= 0 && tabIndex < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(tabIndex, true);
        }
    }
    @Override
    protected void refreshLandingTab() {
        // Null until the landing page has been created, and then nothing is refreshed.
        RequestedLandingFragment landingFragment = getLandingFragment();
        if (landingFragment != null) {
            landingFragment.onLoaded();
        }
    }

    @Override
    protected void onPageHidden() {
        super.onPageHidden();
    }

    public static MyRequestedTripFragment newInstance() {
        MyRequestedTripFragment fragment = new MyRequestedTripFragment();
        return fragment;
    }

    public MyRequestedTripFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getActivity() instanceof HomeActivity) { // This fragment can be attached to other activity which isn't of class HomeActivity
            callback = (OnRequestedTripListener) getActivity();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On restore the adapter reuses the fragments it finds by tag and does not call getItem,
        // so the presenter getItem sets would be missing. viewPager is assigned in onCreateView,
        // which runs before this method.
        if (savedInstanceState != null) {
            // Restore presenter
            CurrentTripFragment tripFragment = (CurrentTripFragment) getChildFragmentManager().findFragmentByTag(
                    tagForPage(viewPager.getId(), 1));
            if (tripFragment != null) {
                tripFragment.setPresenter(new CurrentTripPresenter(tripFragment, getString(R.string.title_current_trip), PrefUtils.getUser(getContext())));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_trip, container, false);



        pagerAdapter = new TripPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // A limit of 3 exceeds the two pages, so both stay alive once created and the tag lookups
        // keep finding them.
        viewPager.setOffscreenPageLimit(3); // To cache three tabs

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs_current_trip);

        tabLayout.setBackgroundResource(R.color.white);
        tabLayout.setDividerColors(getResources().getColor(R.color.tab_divider_color));
        tabLayout.setTitleColor(getResources().getColor(R.color.table_indicator_color));
        tabLayout.setTitleSize(12);
        tabLayout.setDividerHeight(1);
        tabLayout.setFittingChildren(true);
        tabLayout.setSelectedIndicatorColors(Color.TRANSPARENT);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);

        Typeface robotoMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf");
        tabLayout.setTypeface(robotoMedium );


        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this); // Listen for page change changes
        tabLayout.setViewPager(viewPager);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int state) {

        if (callback != null) {
            callback.onRequestedTripsRefresh();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    public class TripPagerAdapter extends FragmentPagerAdapter {

        public TripPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int position) {

            // Position 0 is the landing page. Position 1 is the current trip, given a presenter
            // with its title and the stored user. Other positions return null, but getCount keeps
            // the pager at 0 and 1.
            if (position == 0) {
                Fragment requestedTripFragment = RequestedLandingFragment.newInstance();
                return requestedTripFragment;
            }

            if (position == 1) {
                CurrentTripFragment currentTripFragment = CurrentTripFragment.newInstance();
                currentTripFragment.setPresenter(
                        new CurrentTripPresenter(
                                currentTripFragment, getString(R.string.title_current_trip),
                                PrefUtils.getUser(getContext())));
                return currentTripFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            String tabTitle = null;

            switch (position) {
                case 0:
                    // Titles are upper-cased resource strings; positions other than 0 and 1 get
                    // null.
                    tabTitle = getString(R.string.btn_my_requests).toUpperCase();
                    break;

                case 1:
                    tabTitle = getString(R.string.btn_current_trip).toUpperCase();
                    break;
            }

            return tabTitle;
        }
    }

    private String tagForPage(int cvpId, long page) {
        // Matches the name FragmentPagerAdapter gives its pages; for example, pager id 42 and page
        // 1 give "android:switcher:42:1".
        return "android:switcher:" + cvpId + ":" + page;
    }

    public CurrentTripFragment getTripFragment() {
        // Null before onCreateView, or before the pager has created page 1.
        return viewPager == null ? null :
                (CurrentTripFragment) getChildFragmentManager().findFragmentByTag(tagForPage(viewPager.getId(), 1));
    }

    public RequestedLandingFragment getLandingFragment() {
        return viewPager == null ? null :
                (RequestedLandingFragment) getChildFragmentManager().findFragmentByTag(tagForPage(viewPager.getId(), 0));
    }

    public int getCurrentPosition() {
        // Reports 0 before the view exists.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
    public interface OnRequestedTripListener {
        // Tells the activity to refresh the requested trip page
        void onRequestedTripsRefresh();
    }


    public boolean isGuestUser() {
        //return true if not a current trip present and not already made an enquiry
        return !((TravellerApplication) getActivity().getApplicationContext()).getTripStore().hasCurrentTrip()
                && !BaseActivity.tripStatus.isConvertedQuote;
    }
}
