package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The trip request in the slider flow, which the remote setting request_create_screen picks. */
@RunWith(RobolectricTestRunner.class)
public class SliderRequestCreationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The first card is filled in and sent; the trip is stored and the app opens the trips tab. */
    @Test
    public void sliderFlowCreatesTheTripAndOpensTheTripsTab() throws Exception {
        RequestCreationTest.setRemote("request_create_screen", "slider");
        Intent intent;
        try {
            intent = BaseRequestCreationActivity.makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle());
        } finally {
            RequestCreationTest.setRemote("request_create_screen", "form");
        }
        SliderReqCreationActivity activity = AppStart.start(SliderReqCreationActivity.class, intent);
        RequestCreationTest.pickDestination(activity, "Go");
        activity.findViewById(R.id.btn_anytime).performClick();
        RequestCreationTest.type(activity, R.id.tv_location, "Pune");
        RequestCreationTest.type(activity, R.id.input_email, "leela@example.com");
        RequestCreationTest.type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.button_request).performClick();
        RequestCreationTest.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("selected_index", -1));
        JsonObject trip = RequestCreationTest.lastTrip();
        assertEquals("Goa", trip.get("to_loc").getAsString());
        assertEquals("leela@example.com", trip.get("email").getAsString());
        assertEquals(2, trip.get("trip_days").getAsInt());
        assertEquals("+919812345678", trip.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
    }

    /** The first card stops at a missing destination, then at missing dates, and sends nothing. */
    @Test
    public void firstCardRefusesMissingDestinationAndDates() throws Exception {
        int before = RequestCreationTest.trips().size();
        SliderReqCreationActivity activity = AppStart.start(SliderReqCreationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SliderReqCreationActivity.class));
        View next = activity.findViewById(R.id.button_request);

        next.performClick();
        assertTrue(RequestCreationTest.shown(activity, R.string.choose_destination));

        RequestCreationTest.pickDestination(activity, "Go");
        next.performClick();
        assertTrue(RequestCreationTest.shown(activity, R.string.set_date_duration_snack_text));
        assertEquals(before, RequestCreationTest.trips().size());
        assertFalse(activity.isFinishing());
    }
}
