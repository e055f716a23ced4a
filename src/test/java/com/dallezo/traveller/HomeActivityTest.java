package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The launcher intent opens the home screen with its five tabs, and a first start shows the intro. */
    @Test
    public void launcherOpensHomeWithTabsAndIntro() throws Exception {
        HomeActivity home = (HomeActivity) AppStart.launch();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewContainer);
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, strip.getChildCount());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("HowItWorksFragment"));
    }

    @Test
    public void laterStartSkipsTheIntro() throws Exception {
        PrefUtils.setIntroViewed(RuntimeEnvironment.getApplication());

        HomeActivity home = (HomeActivity) AppStart.launch();

        assertNull(home.getSupportFragmentManager().findFragmentByTag("HowItWorksFragment"));
        assertEquals(5, ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
    }
}
