package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallezo.traveller.ui.RequestedLandingFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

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

    /**
     * Signed in, with the trips tab running: the first card is filled in (its dates in the
     * calendar), then the cards the server gives for the trip: travellers, and other requirements
     * with the cab questions (here required, each with one Required mark). The trip is stored with every card's answers, and
     * the running trips tab shows it.
     */
    @Test
    public void sliderFlowCreatesTheTripAndOpensTheTripsTab() throws Exception {
        TestUser.signIn();
        RequestedLandingFragment landing = MyTripsTest.openTripsTab();
        for (JsonElement card : AppStart.backend.store.object("slider_questions").getAsJsonArray("generic_slider_questions")) {
            for (JsonElement question : card.getAsJsonObject().getAsJsonArray("questions")) {
                if (question.getAsJsonObject().get("title").getAsString().startsWith("Cab")) {
                    question.getAsJsonObject().addProperty("required", "all");
                }
            }
        }
        SliderReqCreationActivity activity = AppStart.start(SliderReqCreationActivity.class, sliderIntent());
        RequestCreationTest.pickDestination(activity, "Go");
        RequestCreationTest.pickFixedDates(activity, 10, 13);
        RequestCreationTest.type(activity, R.id.tv_location, "Pune");
        RequestCreationTest.type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.button_request).performClick();
        RequestCreationTest.await(() -> activity.findViewById(R.id.trips_slider) != null);
        assertTrue(AppStart.texts(activity.findViewById(R.id.ll_questions)).contains("Who is travelling?"));
        AppStart.settle();
        activity.findViewById(R.id.trips_slider).findViewWithTag(2).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        RequestCreationTest.await(() -> activity.findViewById(R.id.et_answer_input) != null);
        RequestCreationTest.type(activity, R.id.et_answer_input, "Vegetarian food");
        PackageScreens.tap(activity.findViewById(R.id.ll_questions), " Need a cab ");
        PackageScreens.tap(activity.findViewById(R.id.ll_questions), " Sedan ");
        for (String title : new String[] {"Cab", "In the city"}) {
            View question = (View) PackageScreens.find(activity.findViewById(R.id.ll_questions), title).getParent();
            assertEquals(1, Collections.frequency(AppStart.texts(question), activity.getString(R.string.required)));
        }
        Button submit = (Button) activity.findViewById(R.id.btn_next);
        assertEquals(activity.getString(R.string.submit), submit.getText().toString());
        submit.performClick();
        RequestCreationTest.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("selected_index", -1));
        JsonObject trip = RequestCreationTest.lastTrip();
        assertEquals("Goa", trip.get("to_loc").getAsString());
        assertEquals("asha@example.com", trip.get("email").getAsString());
        assertEquals(4, trip.get("trip_days").getAsInt());
        assertEquals(3, trip.get("adult").getAsInt());
        assertEquals("Vegetarian food", trip.get("info").getAsString());
        // The cab card's answers, as the trip's summary reads them: a cab is needed, a sedan for
        // the city (the trip is domestic).
        assertEquals("Need a cab", RequestCreationTest.answer(trip, 24));
        assertEquals("In the city:Sedan", RequestCreationTest.answer(trip, 3));
        assertEquals("+919812345678", trip.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
        ((HomeActivity) landing.getActivity()).onNewIntent(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppStart.settle();
        assertTrue(AppStart.texts(landing.getView()).contains("Goa - Booking id #" + trip.get("id").getAsInt()));
    }

    /** The first card stops at a missing destination, then at missing dates, and sends nothing. */
    @Test
    public void firstCardRefusesMissingDestinationAndDates() throws Exception {
        int before = RequestCreationTest.trips().size();
        SliderReqCreationActivity activity = AppStart.start(SliderReqCreationActivity.class, sliderIntent());
        View next = activity.findViewById(R.id.button_request);

        next.performClick();
        assertTrue(RequestCreationTest.shown(activity, R.string.choose_destination));

        RequestCreationTest.pickDestination(activity, "Go");
        next.performClick();
        assertTrue(RequestCreationTest.shown(activity, R.string.set_date_duration_snack_text));
        assertEquals(before, RequestCreationTest.trips().size());
        assertFalse(activity.isFinishing());
    }

    /** The request link's intent, as the app builds it when the remote setting picks the slider. */
    private static Intent sliderIntent() throws Exception {
        RequestCreationTest.setRemote("request_create_screen", "slider");
        try {
            return BaseRequestCreationActivity.makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle());
        } finally {
            RequestCreationTest.setRemote("request_create_screen", "form");
        }
    }
}
