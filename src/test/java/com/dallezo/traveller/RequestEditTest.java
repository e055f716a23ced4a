/*
 * Drives the trip-edit and trip-summary screens end to end against a backend started once for the
 * whole class, then reads back what the backend stored or what the screen shows. Each test signs
 * in and fetches trip 101 through the app's own requests. It then opens the screen with an intent
 * built by edit, plus the extras that edit mode needs. It works the views the way a user would and
 * waits for the activity to finish before asserting on the stored row. The helpers turnWheel,
 * findInput and signIn are package-visible or static so that other tests can reuse them.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.ui.AgeSelectionDialogFragment;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginRequest;
import unnamed.TripDetailRequest;

/** Editing a requested trip from its page. */
@RunWith(RobolectricTestRunner.class)
public class RequestEditTest {

    /**
     * Runs once before any test in the class; every test here reads from and writes to this one
     * backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The contact edit of a trip sends the new phone number, and the trip keeps it. */
    @Test
    public void contactEditUpdatesTheTrip() throws Exception {
        // Signing in comes first because edit later reads the user's email through
        // PrefUtils.getUser.
        signIn("asha@example.com", "secret123");
        // toBlocking().first() waits for the first emission, so the trip is loaded before the
        // intent is built.
        RequestedTrip trip = new TripDetailRequest(101, null).execute().toBlocking().first().requestedTrip;
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, edit(trip, 3));

        // The number is typed without a country code; the stored value checked below carries a +91
        // prefix.
        RequestCreationTest.type(activity, R.id.phone, "9898989898");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        // Submitting is asynchronous; the assertions would read the old row if they ran before the
        // activity finishes.
        RequestCreationTest.await(activity::isFinishing);

        JsonObject stored = AppStart.backend.store.find("requested_trips", "id", "101");
        assertEquals("+919898989898", stored.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
        // Destination and the answer for 23 are untouched by this edit, so these lines check that
        // they survive the save.
        assertEquals("Goa", stored.get("to_loc").getAsString());
        assertEquals("International flights", RequestCreationTest.answer(stored, 23));
        assertEquals(activity.getString(R.string.trip_requested_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The trip-details edit refuses children without their ages; with 3 adults and the child's
     * age picked in the age dialog it is sent, and the trip keeps travellers and ages.
     */
    @Test
    public void tripEditNeedsTheChildrensAges() throws Exception {
        signIn("asha@example.com", "secret123");
        RequestedTrip trip = new TripDetailRequest(101, null).execute().toBlocking().first().requestedTrip;
        RequestedTrip.RequestPreferences preferences = trip.parseAllPreferences();
        // Mode 1 needs the trip's destinations, its quote-less copy and its parsed preferences, so
        // the form opens filled with the trip's current values.
        Intent intent = edit(trip, 1);
        intent.putExtra("arg_destination", Parcels.wrap(trip.getDestinations()));
        intent.putExtra("requested_trip", Parcels.wrap(trip.getRequestedTripWithoutQuote()));
        intent.putExtra("arg_departure_city", trip.fromLoc);
        intent.putExtra("arg_selected_child_age", Parcels.wrap(preferences.mAgeGroupPref));
        intent.putExtra("arg_selected_cabs", Parcels.wrap(preferences.mCabPref));
        intent.putExtra("arg_selected_hotels", Parcels.wrap(preferences.mHotelPref));
        intent.putExtra("arg_other_pref", Parcels.wrap(preferences.mOtherPrefs));
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);
        View submit = activity.findViewById(R.id.submit_booking_btn);

        // This first submit has no ages for the child, so it must stop with err_invalid_age and
        // store nothing.
        submit.performClick();
        assertTrue(RequestCreationTest.shown(activity, R.string.err_invalid_age));

        ((ViewGroup) activity.findViewById(R.id.adult_container)).findViewWithTag(3).performClick();
        // settle lets the dialog's fragment transaction run; without it the lookups below find no
        // fragment.
        activity.findViewById(R.id.add_age_button).performClick();
        AppStart.settle();
        // The dialog is nested two levels deep: the RequestForm fragment holds
        // ReqTravelerInputFragment, which holds the dialog tagged with its class's simple name.
        Fragment travellers = activity.getSupportFragmentManager().findFragmentByTag("RequestForm")
                .getChildFragmentManager().findFragmentByTag("ReqTravelerInputFragment");
        DialogFragment ages = (DialogFragment) travellers.getChildFragmentManager()
                .findFragmentByTag(AgeSelectionDialogFragment.class.getSimpleName());
        // Setting the second wheel to 1 is what the stored answer for 7 reads back as "5-12
        // yrs:1".
        turnWheel(ages.getView().findViewById(R.id.numberPicker2), 1);
        ages.getView().findViewById(R.id.button_done).performClick();
        // Lets Done's dismissal and the picked age reach the form before the second submit.
        AppStart.settle();
        submit.performClick();
        RequestCreationTest.await(activity::isFinishing);

        JsonObject stored = AppStart.backend.store.find("requested_trips", "id", "101");
        assertEquals(3, stored.get("adult").getAsInt());
        assertEquals(1, stored.get("child").getAsInt());
        // start_date is not touched in this flow, so it must keep the trip's value.
        assertEquals("2031-12-18", stored.get("start_date").getAsString());
        assertEquals("5-12 yrs:1", RequestCreationTest.answer(stored, 7));
        assertEquals("International flights", RequestCreationTest.answer(stored, 23));
        assertTrue(activity.isFinishing());
    }

    /**
     * In the preference edit, the trip's hotel category tapped off is drawn unselected and left
     * out; another one tapped on is drawn selected and sent alone.
     */
    @Test
    public void preselectedHotelTappedOffIsDropped() throws Exception {
        signIn("asha@example.com", "secret123");
        RequestedTrip trip = new TripDetailRequest(101, null).execute().toBlocking().first().requestedTrip;
        // Mode 2 only needs destinations, hotel preferences and the other preferences.
        Intent intent = edit(trip, 2);
        intent.putExtra("arg_destination", Parcels.wrap(trip.getDestinations()));
        RequestedTrip.RequestPreferences preferences = trip.parseAllPreferences();
        intent.putExtra("arg_selected_hotels", Parcels.wrap(preferences.mHotelPref));
        intent.putExtra("arg_other_pref", Parcels.wrap(preferences.mOtherPrefs));
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);

        // Labels are matched with their surrounding spaces, as the views hold them; white text
        // marks the selected state, and 4 Star is the trip's own hotel choice.
        TextView fourStar = (TextView) PackageScreens.find(activity.findViewById(R.id.ll_hotel), " 4 Star ");
        assertEquals(Color.WHITE, fourStar.getCurrentTextColor());
        fourStar.performClick();
        assertNotEquals(Color.WHITE, fourStar.getCurrentTextColor());
        TextView fiveStar = (TextView) PackageScreens.find(activity.findViewById(R.id.ll_hotel), " 5 Star ");
        fiveStar.performClick();
        assertEquals(Color.WHITE, fiveStar.getCurrentTextColor());
        activity.findViewById(R.id.submit_booking_btn).performClick();
        RequestCreationTest.await(activity::isFinishing);

        JsonObject stored = AppStart.backend.store.find("requested_trips", "id", "101");
        // Only 5 Star comes back, so the tapped-off 4 Star was dropped rather than kept alongside
        // it.
        assertEquals("5 Star", RequestCreationTest.answer(stored, 2));
        assertEquals("International flights", RequestCreationTest.answer(stored, 23));
    }

    /**
     * The trip page's request details (HomeActivity opens ViewActivity type 3 with the trip
     * without its quotes) show where, from where, how long, who and how to reach the traveller.
     */
    @Test
    public void summaryShowsTheTripsDetails() throws Exception {
        signIn("asha@example.com", "secret123");
        RequestedTrip trip = new TripDetailRequest(101, null).execute().toBlocking().first().requestedTrip;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("fragment_type", 3);
        // The quote-less copy is what the summary receives, matching the extras HomeActivity
        // sends.
        intent.putExtra("requested_trip_obj", Parcels.wrap(trip.getRequestedTripWithoutQuote()));
        ViewActivity activity = AppStart.start(ViewActivity.class, intent);

        assertEquals("Goa", ((TextView) activity.findViewById(R.id.tv_requestSummary_destination)).getText().toString());
        assertEquals("Mumbai", ((TextView) activity.findViewById(R.id.tv_requestSummary_from_destination)).getText().toString());
        // Expected values come from the fetched trip itself, so the test doesn't rest on fixture
        // numbers.
        assertEquals(String.valueOf(trip.tripDays), ((TextView) activity.findViewById(R.id.tv_requestSummary_trip_days)).getText().toString());
        assertEquals(String.valueOf(trip.adult), ((TextView) activity.findViewById(R.id.tv_requestSummary_adult_count)).getText().toString());
        assertEquals("asha@example.com", ((TextView) activity.findViewById(R.id.tv_requestSummary_emailid)).getText().toString());
        // Only the +91 prefix is checked, not the full formatted number.
        assertTrue(((TextView) activity.findViewById(R.id.tv_requestDetail_traveller_phone)).getText().toString().startsWith("+91"));
    }

    /** The trip's edit in the given mode, with the extras that every edit gets from the trip page. */
    private static Intent edit(RequestedTrip trip, int mode) {
        // Pairs the trip's phone numbers with the signed-in email in a User, which RTripInputs
        // wraps together with the trip as arg_package. Callers add the extras their mode needs.
        User user = new User();
        user.allPhoneNumbers = trip.phoneNumbers;
        user.email = PrefUtils.getUser(RuntimeEnvironment.getApplication()).email;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestCreationActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("arg_package", Parcels.wrap(new RTripInputs(trip, user)));
        // arg_edit_request and trip_id tell the activity to edit the existing trip rather than
        // create a new one.
        intent.putExtra("arg_edit_request", true);
        intent.putExtra("trip_id", trip.id);
        intent.putExtra("arg_from_loc", trip.userLocation);
        return intent;
    }

    /** Types a number into a picker wheel and leaves it, as a user sets it by hand. */
    static void turnWheel(View wheel, int value) {
        // Typing between gaining and losing focus mirrors hand entry, so the picker's own
        // focus-loss handling applies the typed value. A wheel with no EditText makes findInput
        // return null and this line throw.
        EditText input = findInput(wheel);
        input.requestFocus();
        input.setText(String.valueOf(value));
        input.clearFocus();
    }

    /**
     * Searches depth first in child order and returns the first EditText found, or null when there
     * is none.
     */
    private static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText input = findInput(((ViewGroup) view).getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    /** Signs in through the app's own login request, as the login screen does. */
    static void signIn(String email, String password) {
        LoginInfo info = new LoginInfo();
        info.user = new LoginInfo.User();
        info.user.email = email;
        info.user.password = password;
        // Blocks until the login response arrives, so the session exists before the caller
        // continues.
        new LoginRequest(info).execute().toBlocking().first();
    }
}
