/*
 * Shows a package's itinerary as one swipeable page per trip day, with previous-day and next-day
 * buttons beside the pager. onCreate unwraps the PackageDetail from the intent, builds an
 * ItineraryPagerAdapter over its trip days, jumps to the requested day and calls the page listener
 * by hand so the buttons match that first page. The listener and the button clicks share the
 * binding and tripDays, which must be set before any page change arrives. Each run of onCreate
 * also reports an Itinerary Viewed event through onItinearyViewed.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dallezo.traveller.model.PackageDetail;
import com.dallezo.traveller.ui.PackageTripDayFragment;
import com.dallezo.traveller.utils.Autils;

import java.util.List;

import android.databinding.DataBindingUtil;
import unnamed.EventObject;
import unnamed.EventParam;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import unnamed.AnalyticsDispatcher;
import unnamed.TrackEvent;
import org.parceler.Parcels;
import unnamed.ItineraryViewedClosure;
import unnamed.PackageItineraryBinding;

public class PackageItineraryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds one PackageTripDayFragment per trip day, giving each a 1-based label and the
     * destination name shared by all pages.
     */
    public static class ItineraryPagerAdapter extends FragmentPagerAdapter {
        private List<PackageDetail.TripDay> tripDays;
        private final String destinationName;

        public ItineraryPagerAdapter(FragmentManager fm, List<PackageDetail.TripDay> tripDays, String destinationName) {
            super(fm);
            this.tripDays = tripDays;
            this.destinationName = destinationName;
        }

        @Override
        public Fragment getItem(int position) {
            // The label uses position + 1, so position 0 becomes "Day 1:". FragmentPagerAdapter
            // calls this only when it holds no fragment for that position yet.
            return PackageTripDayFragment.newInstance(tripDays.get(position), String.format("Day %s:", (position + 1)), destinationName);
        }

        @Override
        public int getCount() {
            return tripDays.size();
        }
    }

    /**
     * Built as a field initializer, but it reads binding and tripDays only when called, so it may
     * only run after onCreate has assigned both.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Because days are numbered from 1, the previous day's number equals position: at
            // position 2 (Day 3) the button reads Day 2. The first page hides it.
            if (position > 0) {
                binding.tripDayPrevious.setVisibility(View.VISIBLE);
                binding.tripDayPrevious.setText("Day " + position);
            } else {
                binding.tripDayPrevious.setVisibility(View.GONE);
            }
            // The next day's number is position + 2: with 4 days and position 1 the button reads
            // Day 3. The last page, position 3 here, hides it.
            if (position < tripDays.size() - 1) {
                binding.tripDayNext.setVisibility(View.VISIBLE);
                binding.tripDayNext.setText("Day " + (position + 2));
            } else {
                binding.tripDayNext.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private PackageItineraryBinding binding;
    private PackageDetail packageDetail;
    private List<PackageDetail.TripDay> tripDays;
    private String destinationName;
    private static JoinPoint.StaticPart itineraryJoinPoint = null;

    static {
        initJoinPoints();
    }

    // Registers the static join point used by the tracking aspect.
    private static void initJoinPoints() {
        Factory factory = new Factory("PackageItineraryActivity.java", PackageItineraryActivity.class);
        itineraryJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onItinearyViewed", "com.dallezo.traveller.PackageItineraryActivity", "com.dallezo.traveller.model.PackageDetail:java.lang.String:java.lang.String:java.lang.String", "pkg:itinearyType:lastPageOriginUri:screenName", "", "void"), 87);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.pageFullName("Package Itinerary Page"));
        binding = (PackageItineraryBinding) DataBindingUtil.setContentView(this, R.layout.activity_package_itinerary);
        // The extra named package holds a Parceler-wrapped PackageDetail, and Parcels.unwrap
        // returns the model itself.
        packageDetail = (PackageDetail) Parcels.unwrap(getIntent().getParcelableExtra("package"));
        tripDays = packageDetail.tripDays;

        // Falls back to the first day when ARG_SELECTED_INDEX is absent.
        int position = getIntent().getIntExtra("ARG_SELECTED_INDEX", 0);
        binding.viewPager.addOnPageChangeListener(pageChangeListener);
        destinationName = getIntent().getStringExtra("destination_name");
        binding.viewPager.setAdapter(new ItineraryPagerAdapter(getSupportFragmentManager(), tripDays, destinationName));
        // Jumps without animation. setCurrentItem fires no page-selected callback when the
        // position already matches the current item, as with 0, so the listener is called directly
        // next to set up the buttons.
        binding.viewPager.setCurrentItem(position, false);
        pageChangeListener.onPageSelected(position);

        binding.tripDayPrevious.setOnClickListener(this);
        binding.tripDayNext.setOnClickListener(this);
        // Runs on every onCreate, so a recreated activity reports the view again.
        onItinearyViewed(packageDetail, "ItineraryType:Package", lastPageOriginUri, getPageFullName());
    }

    // Body run by the tracking aspect when onItinearyViewed proceeds.
    public static final void onItinearyViewedBody(PackageItineraryActivity activity, PackageDetail pkg, String category, String eventOriginUri,
                                                  String screenName, JoinPoint joinPoint) {
    }

    @TrackEvent(name = "Itinerary Viewed")
    private void onItinearyViewed(@EventObject PackageDetail pkg, @EventParam(name = "category") String category, @EventParam(name = "event_origin_uri") String eventOriginUri,
                                  @EventParam(name = "page_fullname") String screenName) {
        try {
            // Factory.makeJP has overloads for up to two arguments, so the four arguments go in an
            // Object array.
            JoinPoint joinPoint = Factory.makeJP(itineraryJoinPoint, (Object) this, (Object) this, new Object[]{pkg, category, eventOriginUri, screenName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();

            Object[] arguments = new Object[]{this, pkg, category, eventOriginUri, screenName, joinPoint};
            // Tracking works through the closure: this activity, the four arguments and the join
            // point are packed into an ItineraryViewedClosure and passed to
            // AnalyticsDispatcher.track.
            dispatcher.track(new ItineraryViewedClosure(arguments).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Any failure from the dispatcher is rethrown unchanged, checked exceptions included.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trip_day_previous:
                // Moves one page with animation; the change then triggers onPageSelected, which
                // relabels or hides both buttons. Each button is visible only when a page exists
                // in its direction.
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() - 1, true);
                break;
            case R.id.trip_day_next:
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1, true);
                break;
        }
    }

    // Rethrows a throwable from the aspect without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original throwable propagates without being
        // declared.
        throw (T) thrown;
    }
}
