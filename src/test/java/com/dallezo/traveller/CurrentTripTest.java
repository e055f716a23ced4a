/*
 * Exercises the during-trip screens on a tall screen qualifier. Before each test it starts a fresh
 * backend and signs in a user. startTripToday then moves seeded trip 102, its days and every
 * weather forecast to begin today, so that today is the trip's first day in what the screens show.
 * openCurrentTrip sets two preferences and opens HomeActivity on the current trip tab. The tests
 * read its visible texts, the reminders it stored and the day-rating dialog reached through a
 * reminder link. They also check the toast from Call and the intent that opens the map.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.TravellerContract;

/** J16: during the trip the user sees the current trip's cards, rates a day and opens the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CurrentTripTest {

    /**
     * A per-instance field, so it holds the application Robolectric set up for the test that is
     * running.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackendAndSignIn() throws Exception {
        AppStart.startBackend();
        TestUser.signIn();
        startTripToday();
    }

    @After
    public void stopBackend() {
        AppStart.stopBackend();
    }

    @Test
    public void theTripTabShowsTheTripsCardsWithTheWeather() throws Exception {
        // The first day also takes in Solang, so two cities show under its label.
        JsonArray days = AppStart.backend.store.find("trip_days", "id", "1003").getAsJsonArray("trip_days");
        // The city is taken from the day at index 2; the arrays belong to the store, so the change
        // is what the app fetches next.
        days.get(0).getAsJsonObject().getAsJsonArray("parsed_cities").add(days.get(2).getAsJsonObject().getAsJsonArray("parsed_cities").get(0));
        CurrentTripFragment trip = openCurrentTrip();
        List<String> texts = AppStart.texts(trip.getView());

        assertTrue(texts.toString(), texts.contains("Your trip to Manali"));
        assertTrue(texts.contains("View invoice"));
        assertTrue(texts.contains("Snow Valley Resort"));
        assertTrue(texts.contains("Vikram"));
        assertTrue(texts.contains("Sunny"));
        // Day 1 must carry today's date as dd MMM yyyy; Locale.US gives English month
        // abbreviations whatever the machine's locale.
        String today = "Day 1 | " + new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date());
        assertTrue(texts.contains(today));
        RecyclerView weather = (RecyclerView) trip.getView().findViewById(R.id.weather_list);
        // The weather list is a RecyclerView; scrolling to position 1 and settling binds that
        // item, whose texts must also show today's label.
        weather.scrollToPosition(1);
        AppStart.settle();
        assertTrue(AppStart.texts(weather).contains(today));
        // The six-day trip's card runs from today to its sixth day.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMM yy", Locale.US);
        Calendar lastDay = Calendar.getInstance();
        // Adding 5 days to today gives the sixth day: a trip starting on the 10th of a month ends
        // on its 15th.
        lastDay.add(Calendar.DAY_OF_MONTH, 5);
        assertTrue(texts.toString(), texts.contains(shown.format(new Date()) + " to " + shown.format(lastDay.getTime())));
    }

    /** The day's reminder, stored when the trip was shown, opens the rating; a rating becomes a comment to the agent. */
    @Test
    public void aDaysRatingIsStoredForTheAgent() throws Exception {
        DialogFragment dialog = openDayRating();
        assertTrue(AppStart.texts(dialog.getDialog().getWindow().getDecorView()).contains("Rate Your Day in Manali"));
        ((RatingBar) dialog.getDialog().findViewById(R.id.rating_bar)).setRating(5);
        AppStart.settle();

        try (Cursor comments = app.getContentResolver().query(TravellerContract.CommentsContract.CONTENT_URI,
                new String[]{"commentText", "trip_id", "commentable_id", "title"}, null, null, null)) {
            assertTrue(comments.moveToFirst());
            // A rating of 5 becomes this sentence, stored for trip 102 and attached to 1003, the
            // trip_days id of the seeded trip.
            assertEquals("I rate my day 5 out of 5 stars.", comments.getString(0));
            assertEquals(102, comments.getInt(1));
            assertEquals(1003, comments.getInt(2));
            // The title marks it for the comment sync to send.
            assertEquals("preferences_input_comment", comments.getString(3));
        }
    }

    /** Three stars or fewer ask what went wrong; Submit sends the rating with the traveller's words. */
    @Test
    public void aLowRatingIsSentWithTheTravellersWords() throws Exception {
        DialogFragment dialog = openDayRating();
        ((RatingBar) dialog.getDialog().findViewById(R.id.rating_bar)).setRating(2);
        ((EditText) dialog.getDialog().findViewById(R.id.feedback_input)).setText("Too much driving");
        // A low rating also needs Submit; the feedback is appended right after the rating sentence
        // with no space between them.
        dialog.getDialog().findViewById(R.id.btn_dual_feedback_dialog_submit).performClick();
        AppStart.settle();

        try (Cursor comments = app.getContentResolver().query(TravellerContract.CommentsContract.CONTENT_URI,
                new String[]{"commentText"}, null, null, null)) {
            assertTrue(comments.moveToFirst());
            assertEquals("I rate my day 2 out of 5 stars.Following is my feedback:Too much driving", comments.getString(0));
        }
    }

    /** The agent's Call shows the agent's number. */
    @Test
    public void callingTheAgentShowsTheirNumber() throws Exception {
        // The Call action inside the agent row shows the agent's number as a toast, grouped with
        // spaces.
        openCurrentTrip().getView().findViewById(R.id.agent_row).findViewById(R.id.call_action).performClick();

        assertEquals("+91 832 241 1100", ShadowToast.getTextOfLatestToast());
    }

    /** The day's reminder, stored when the trip was shown, opens the day's rating. */
    private DialogFragment openDayRating() throws Exception {
        // Showing the trip is what stores its reminders, so it must come before the query.
        openCurrentTrip();
        String event;
        try (Cursor reminders = app.getContentResolver().query(TravellerContract.LocalEventsContract.CONTENT_URI,
                new String[]{"event_id"}, null, null, "time")) {
            // Six reminders for the six-day trip; sorted by time, the first row is the earliest.
            assertEquals(6, reminders.getCount());
            reminders.moveToFirst();
            event = reminders.getString(0);
        }
        // Builds the link a reminder opens: the event's content URI passed through
        // buildLocalContentUri.
        String link = UtilFunctions.buildLocalContentUri(TravellerContract.LocalEventsContract.buildUri(event).toString());
        // The first HomeActivity handles the link and starts another screen; starting HomeActivity
        // again with that intent is where the rating dialog appears.
        HomeActivity tapped = AppStart.start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        HomeActivity home = AppStart.start(HomeActivity.class, Shadows.shadowOf(tapped).getNextStartedActivity());
        AppStart.settle();

        // The dialog is a child of the current trip fragment, found under the tag
        // DuringTripDialog.
        return (DialogFragment) home.getCurrentTripFragment().getChildFragmentManager().findFragmentByTag("DuringTripDialog");
    }

    @Test
    public void theMapOpensAtTheTripsDestinationWithItsCities() throws Exception {
        CurrentTripFragment trip = openCurrentTrip();

        trip.getView().findViewById(R.id.map_view).performClick();
        // The map is not opened here, only asked for: the started intent carries the destination's
        // coordinates as float extras, and the 0.0001 delta allows for float rounding.
        Intent map = Shadows.shadowOf(trip.getActivity()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(32.2432f, map.getFloatExtra("latitude", 0), 0.0001f);
        assertEquals(77.1892f, map.getFloatExtra("longitude", 0), 0.0001f);
        // Starting the map screen with that same intent shows its city list.
        MapActivity screen = AppStart.start(MapActivity.class, map);

        List<String> places = AppStart.texts(screen.findViewById(R.id.container));
        // The destination comes first without a number, and later cities carry their position, as
        // in "2. Solang".
        assertEquals("Manali", places.get(0));
        assertTrue(places.toString(), places.contains("2. Solang"));
    }

    /** The seeded booked trip (Manali, six days) and its forecasts, moved to start today. */
    private static void startTripToday() {
        // Dates are stored in the trips and days as yyyy-MM-dd.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AppStart.backend.store.find("requested_trips", "id", "102").addProperty("start_date", today);
        AppStart.backend.store.find("trip_days", "id", "1003").addProperty("itinerary_start_date", today);
        // Each place's forecast list is redated from today on, one day per entry in order.
        for (JsonElement place : AppStart.backend.store.list("weather_forecasts")) {
            long day = System.currentTimeMillis();
            for (JsonElement forecast : place.getAsJsonObject().getAsJsonObject("channel").getAsJsonObject("item").getAsJsonArray("forecast")) {
                ((JsonObject) forecast).addProperty("date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(day)));
                // Each step adds 86,400,000 ms, one day, to the long timestamp.
                day += 24L * 60 * 60 * 1000;
            }
        }
    }

    /** A converted quote (a TRIP_CONVERTED push marks it) makes the home screen open on the current trip. */
    private CurrentTripFragment openCurrentTrip() throws Exception {
        PrefUtils.setIntroViewed(app);
        PrefUtils.setHasConvertedQuote(app, true);
        // Started after both preferences are set, so the home screen sees them as it opens; settle
        // lets the trip's backend calls answer before the fragment is returned.
        HomeActivity home = AppStart.start(HomeActivity.class, new Intent(app, HomeActivity.class));
        AppStart.settle();
        return home.getCurrentTripFragment();
    }
}
