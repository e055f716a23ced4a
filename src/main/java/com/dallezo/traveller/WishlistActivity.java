/*
 * Shows the user's wishlist as two swipeable tabs, destinations and packages, under a toolbar
 * whose back arrow closes the screen. onCreate tracks the page and builds the pager and tab strip.
 * If the launching intent asks for it, onCreate opens the packages tab, then reports a "Wishlist
 * Viewed" event with the tab chosen. Both onWishListViewed and onPackageSelected wrap their
 * arguments in an AspectJ join point and hand an action object to AnalyticsDispatcher. They do not
 * do the work inline. The static openPackageDetail starts the package detail screen for a chosen
 * package. The page-change callbacks are all empty.
 */
package com.dallezo.traveller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.ui.DestinationWishlistFragment;
import com.dallezo.traveller.ui.PackageWishlistFragment;
import com.dallezo.traveller.ui.PackagesFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.view.SlidingTabLayout;

import java.util.Locale;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.PackageSelectedAction;
import unnamed.TrackEvent;
import unnamed.WishListViewedAction;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WishlistActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PackagesFragment.OnPackageSelectedListener {
    private ViewPager viewPager;
    private WishlistPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;

    /**
     * Static join point descriptors, one per tracked method; they must be built before either
     * tracked method runs, which the static initializer ensures.
     */
    private static JoinPoint.StaticPart onWishListViewedPointcut = null;
    private static JoinPoint.StaticPart onPackageSelectedPointcut = null;

    static {
        initPointcuts();
    }

    // Static join point descriptors used by the analytics advice
    private static void initPointcuts() {
        // Each descriptor records the method's modifiers, name, declaring class, parameter types
        // and names, and return type as strings, so these must match the real signatures.
        Factory factory = new Factory("WishlistActivity.java", WishlistActivity.class);
        onWishListViewedPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onWishListViewed", "com.dallezo.traveller.WishlistActivity", "java.lang.String:java.lang.String:java.lang.String", "category:origin:pageName", "", "void"), 78);
        onPackageSelectedPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPackageSelected", "com.dallezo.traveller.WishlistActivity", "com.dallezo.traveller.model.Package:java.lang.String:java.lang.String", "packageSelected:eventOriginUri:screenName", "", "void"), 98);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is tracked before the layout is inflated, using the full page name built from
        // "Wish List Page".
        trackPage(Autils.pageFullName("Wish List Page"));
        setContentView(R.layout.activity_wishlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setTitle(R.string.wishlist);
        // The adapter keeps the application context only to look up tab title strings.
        pagerAdapter = new WishlistPagerAdapter(getAppContext(), getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        tabLayout.setTitleColor(getResources().getColor(R.color.theme_red_copy));
        tabLayout.setFittingChildren(true);
        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);
        tabLayout.setTitleSize(14f);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.theme_blue_light));
        tabLayout.setSelectedTitleColor(getResources().getColor(R.color.theme_blue_light));
        tabLayout.setTypeface(TypefaceUtil.getTypeface(getAppContext(), TypefaceUtil.NORMAL));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Defaults to the destinations tab, page 0; the event category changes only if the
        // packages tab is opened below.
        String category = "WishlistType:Destination";
        if (getIntent().getBooleanExtra("arg_open_package", false)) {
            // Jumps straight to page 1 without a scroll animation when the intent extra
            // "arg_open_package" is true.
            viewPager.setCurrentItem(1, false);
            category = "WishlistType:Package";
        }
        // Reported after the starting tab is chosen, so the category matches the tab actually
        // shown.
        onWishListViewed(category, eventOriginUri, getScreenName());
    }

    public static final void adviseWishListViewed(WishlistActivity activity, String category, String origin, String pageName, JoinPoint joinPoint) {
    }

    @TrackEvent(name = "Wishlist Viewed")
    private void onWishListViewed(@EventParam(name = "category") String category, @EventParam(name = "event_origin_uri") String origin, @EventParam(name = "page_fullname") String pageName) {
        try {
            // Builds a runtime join point carrying this activity as both the current and target
            // object, plus the three event arguments.
            JoinPoint joinPoint = Factory.makeJP(onWishListViewedPointcut, this, this, new Object[]{category, origin, pageName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();
            // The closure array order is activity, then each argument, then the join point.
            Object[] closureArgs = {this, category, origin, pageName, joinPoint};
            dispatcher.dispatch(new WishListViewedAction(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            // Any throwable from dispatch is passed on unchanged, checked or not, through rethrow.
            throw rethrow(th);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Opens the package detail screen for the chosen package, passing its setUrl as
     * "arg_package_name" and its id as "id". The join point argument is not read.
     */
    public static final void openPackageDetail(WishlistActivity wishlistActivity, Package packageSelected, String eventOriginUri, String screenName, JoinPoint joinPoint) {
        Intent packageDetailIntent = new Intent(wishlistActivity.getAppContext(), PackageDetailActivity.class);
        packageDetailIntent.putExtra("arg_package_name", packageSelected.setUrl);
        packageDetailIntent.putExtra("id", packageSelected.id);
        // Started through startActivityWithOrigin so the given origin URI travels with the new
        // screen.
        wishlistActivity.startActivityWithOrigin(packageDetailIntent, eventOriginUri);
    }

    @Override
    @TrackEvent(name = "Package Clicked", priority = 100)
    public void onPackageSelected(@EventObject Package packageSelected, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String screenName) {
        try {
            // Same pattern as onWishListViewed, here with the selected package as the first
            // argument.
            JoinPoint joinPoint = Factory.makeJP(onPackageSelectedPointcut, this, this, new Object[]{packageSelected, eventOriginUri, screenName});
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();
            Object[] closureArgs = {this, packageSelected, eventOriginUri, screenName, joinPoint};
            dispatcher.dispatch(new PackageSelectedAction(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        // T is inferred as an unchecked type at each call site, so the cast lets a checked
        // exception escape without a throws clause; callers write throw rethrow(...) only so the
        // compiler sees the method end.
        throw (T) ex;
    }

    /**
     * Two fixed pages: position 0 is the destinations list and every other position gets the
     * packages list.
     */
    public static class WishlistPagerAdapter extends FragmentPagerAdapter {
        private Context context;

        public WishlistPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? DestinationWishlistFragment.newInstance() : PackageWishlistFragment.newInstance();
        }

        @Override
        public int getCount() {
            // Must match getItem and getPageTitle, which handle positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 and 1 get a null title; the known titles are upper-cased with
            // the device's default locale.
            CharSequence title = null;
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    title = context.getString(R.string.destinations).toUpperCase(l);
                    break;
                case 1:
                    title = context.getString(R.string.packages).toUpperCase(l);
                    break;
            }
            return title;
        }
    }

}
