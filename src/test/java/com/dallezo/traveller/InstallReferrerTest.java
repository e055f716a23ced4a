package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.adjust.sdk.Adjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /** Play's install broadcast reaches Adjust, which keeps the referrer until it starts tracking. */
    @Test
    public void installReferrerReachesAdjust() throws Exception {
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source%3Dmailer%26utm_campaign%3Dmonsoon");
        RuntimeEnvironment.getApplication().sendBroadcast(install);
        ShadowLooper.idleMainLooper();

        // Adjust has no public getter for a referrer it holds before its start.
        Field referrer = Adjust.getDefaultInstance().getClass().getDeclaredField("referrer");
        referrer.setAccessible(true);
        assertEquals("utm_source=mailer&utm_campaign=monsoon", referrer.get(Adjust.getDefaultInstance()));
    }
}
