/*
 * Hosts a two-tab pager of destination lists under a styled sliding tab strip. When the pager
 * adapter is built it reads a bundled showcase JSON asset. If that asset parses and holds showcase
 * data, the first tab becomes a home-page showcase; otherwise the first tab is a plain destination
 * list. When the asset parsed, the adapter reports an experiment-viewed event through expViewed,
 * which goes through the analytics dispatcher. Selecting a page asks a HomeActivity host to start
 * its Google sign-in intent, and the nested interfaces define the destination callbacks that list
 * screens implement.
 */
package com.dallezo.traveller.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.HomePageFragment;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.HomePage;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.view.SlidingTabLayout;

import java.io.InputStream;
import java.util.Locale;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.google.gson.Gson;
import unnamed.TrackEvent;
import unnamed.TrackExpViewedAdvice;

public class DestinationsBrowseFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
    View.OnClickListener {
    /**
     * Filled by initJoinPoints in the static initializer and attached to every join point that
     * expViewed makes.
     */
    private static JoinPoint.StaticPart expViewedExecution = null;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private BrowsePagerAdapter pagerAdapter;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DestinationsBrowseFragment.java", DestinationsBrowseFragment.class);
        expViewedExecution = factory.makeSJP("method-execution", factory.makeMethodSig("1", "expViewed", "com.dallezo.traveller.ui.DestinationsBrowseFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 89);
    }

    public static Fragment newInstance() {
        return new DestinationsBrowseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_destinations_browse, container, false);
        // Child fragment manager, because the tab pages are nested inside this fragment.
        pagerAdapter = new BrowsePagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) mRoot.findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one; with only two pages, both stay
        // created.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (SlidingTabLayout) mRoot.findViewById(R.id.tabs);
        tabLayout.setBackgroundResource(R.drawable.bg_gradient_green_normal);
        tabLayout.setTitleColor(getResources().getColor(R.color.gradient_start));
        tabLayout.setTitleSize(12);
        tabLayout.setFittingChildren(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.darkish_green));
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        // The typeface is loaded from the app assets each time the view is created.
        Typeface mTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_medium.ttf");

        tabLayout.setTypeface(mTypeface);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        return mRoot;
    }

    @Override
    public void onClick(View v) {

    }

    // Body of expViewed; the event itself is sent by the woven analytics advice.
    public static final void expViewedBody(DestinationsBrowseFragment fragment, TrackableHashMap eventProps, JoinPoint thisJoinPoint) {
    }

    @TrackEvent(eventName = "Experiment Viewed", level = 100)
    public void expViewed(@EventObject TrackableHashMap eventProps) {
        try {
            JoinPoint joinPoint = Factory.makeJP(expViewedExecution, this, this, eventProps);
            AnalyticsDispatcher.aspectOf().dispatch(new TrackExpViewedAdvice(new Object[]{this, eventProps, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener added in onCreateView, so the pager of a destroyed view no longer
        // calls back into this fragment.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int value) {
        // Fires on every page selection, including a return to the first tab; hosts other than
        // HomeActivity are ignored.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).startGoogleSignInIntent();
        }
    }

    @Override
    public void onPageScrollStateChanged(int value) {
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Implemented by screens that open a destination from a tap, given the origin URI and a page
     * name.
     */
    public interface DestinationClickListener {
        void onDestinationClick(@EventObject Destination destination,
                                String eventOriginUri,
                                String AnalyticsEventOrigin);
    }

    public interface PackageListRedirectListener {
        void onPackageListRedirectClick(@EventObject Destination destination,
                                        String eventOriginUri,
                                        String AnalyticsEventOrigin);
    }

    /**
     * An inner class because it calls getActivity, getContext, getString and expViewed on the
     * enclosing fragment, so it has to be built while the fragment is attached.
     */
    public class BrowsePagerAdapter extends FragmentPagerAdapter {
        private HomePage.HomePageData homePageData;

        public BrowsePagerAdapter(FragmentManager fm) {
            super(fm);
            LogUtils.debug("DBF", String.valueOf(PrefUtils.getExperimentVariations(getActivity())));
            String json = null;
            try {
                // Reads the whole asset into a buffer sized by available(); any exception leaves
                // json null.
                InputStream is = getContext().getAssets().open("ShowcaseVariationThreeSearchTop.json");

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Gson gson = new Gson();
            // With a null json, homePageData ends up null, and getItem and getPageTitle fall back
            // to the plain list.
            homePageData = GsonInstrumentation.fromJson(gson, json, HomePage.HomePageData.class);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            // Position 0 gives a plain list with no report when nothing parsed, a plain list plus
            // a report when data is null, and a HomePageFragment plus a report when data is
            // present. Position 1 is always the full list. Since this runs only when the pager
            // first creates a page's fragment, the report is sent once per creation.
            switch (position) {
                case 0:
                    if (homePageData == null)
                        fragment = DestinationFragment.newInstanceWithPosition(position);
                    else if (homePageData.data == null) { // Home page showcase data
                        fragment = DestinationFragment.newInstanceWithPosition(position);
                        reportExperiment();
                    } else {
                        fragment = HomePageFragment.newInstance(homePageData);
                        reportExperiment();
                    }
                    break;
                case 1:
                    fragment = DestinationFragment.newInstanceWithPosition(position);
                    break;
            }
            return fragment;
        }

        public void reportExperiment() {
            // Reads homePageData fields, so it is only called after the null check in getItem.
            TrackableHashMap eventProps = TrackableHashMap.buildUpon()
                .expId(28)
                .expName(homePageData.experimentName)
                .variationName(homePageData.variationName)
                .integrationName("firebase")
                .integrationVersion("10.2.1");

            expViewed(eventProps);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    // The first tab's title uses the same data check as getItem, so the title
                    // matches the content; the padding spaces are part of the format strings.
                    return homePageData != null && homePageData.data != null ?
                        String.format("    %s  ", getString(R.string.suggested_discounted_deals).toUpperCase()) :
                        String.format("   %s ", getString(R.string.curated_after_careful_consideration).toUpperCase());
                case 1:
                    return getString(R.string.all_destinations).toUpperCase();
            }
            return null;
        }
    }
}
