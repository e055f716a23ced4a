/*
 * Robolectric test of OffersActivity against a backend that runs for the whole class. It checks
 * that the list shows as many items as the backend's "offers" store holds, opens the first offer's
 * terms popup, and taps the offer to check which screen it starts.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The offers screen lists the backend's offers; an offer's terms show on a tap, and the offer leads to a trip request. */
    @Test
    public void offersListShowsTheBackendsOffers() throws Exception {
        OffersActivity offers = AppStart.start(OffersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OffersActivity.class));

        RecyclerView list = (RecyclerView) offers.findViewById(R.id.offer_list_view);
        // The count is compared with the store rather than with a fixed number, so adding offers
        // to the backend data does not break the test.
        assertEquals(AppStart.backend.store.list("offers").size(), list.getAdapter().getItemCount());
        View offer = list.getChildAt(0);

        offer.findViewById(R.id.offer_tnc_about).performClick();
        AppStart.settle();
        // The terms show in a PopupWindow, found as the latest popup recorded on the application's
        // shadow.
        PopupWindow terms = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(terms.isShowing());
        // The toString of the texts list gives the bracketed form, so the popup holds exactly one
        // text.
        assertEquals("[10% off Goa packages booked before 30 September; one use per traveller.]",
                AppStart.texts(terms.getContentView()).toString());

        offer.performClick();
        Intent lead = Shadows.shadowOf(offers).getNextStartedActivity();
        assertEquals(RequestCreationActivity.class.getName(), lead.getComponent().getClassName());
        // The offer opens the request-creation screen in the mode for creating a new request.
        assertTrue(lead.getBooleanExtra("is_creating_new", false));
    }
}
