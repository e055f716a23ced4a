/*
 * Robolectric tests of what the launcher opens: the home screen's five-page pager and matching tab
 * strip, whether the how-it-works intro fragment is attached, and the two buttons above the tabs.
 * The intro shows or not depending on the intro-viewed preference. The first test leaves that
 * preference unset, and the other two set it before launching.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dallezo.traveller.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Runs once before any test; the home screen is launched against this backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    /**
     * Runs after the last test of the class to shut the backend down.
     */
    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The launcher intent opens the home screen with its five tabs, and a first start shows the intro. */
    @Test
    public void launcherOpensHomeWithTabsAndIntro() throws Exception {
        // This test sets no intro-viewed flag, so the launch is treated as a first start.
        HomeActivity home = (HomeActivity) AppStart.launch();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewContainer);
        // The tab strip's first child holds one view per tab, so its child count must match the
        // pager's page count.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, strip.getChildCount());
        // The intro is found by its fragment tag; this check and the one in the next test both
        // depend on that tag.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HowItWorksFragment"));
    }

    @Test
    public void laterStartSkipsTheIntro() throws Exception {
        PrefUtils.setIntroViewed(RuntimeEnvironment.getApplication());

        HomeActivity home = (HomeActivity) AppStart.launch();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("HowItWorksFragment"));
        assertEquals(5, ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());

        // How it works in settings reopens the tour; Next turns to its second page and keeps it open.
        home.findViewById(R.id.item_how_it_works).performClick();
        // settle runs after the settings item is clicked, so the reopened tour's views exist
        // before Next is touched.
        AppStart.settle();
        PackageDetailTest.touch(home, home.findViewById(R.id.next_button));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HowItWorksFragment"));
        // Pager pages count from 0, so 1 is the tour's second page; the fragment is still attached
        // after turning it.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.introViewPager)).getCurrentItem());
    }

    /** The bar above the tabs: Plan opens the trip request form, Call dials the helpline. */
    @Test
    public void planAndCallButtonsStartTheirScreens() throws Exception {
        PrefUtils.setIntroViewed(RuntimeEnvironment.getApplication());
        HomeActivity home = (HomeActivity) AppStart.launch();

        PackageDetailTest.touch(home, home.findViewById(R.id.btn_plan_holiday));
        assertEquals(RequestCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        PackageDetailTest.touch(home, home.findViewById(R.id.tv_call_trip_designer));
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is matched with its dashes, exactly as it appears in the tel: URI.
        assertEquals("tel:+1-555-0100", dial.getDataString());
    }
}
