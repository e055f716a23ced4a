/*
 * Robolectric tests of the trip request form flow: filling form 1, reaching form 2, and the trip
 * record and next screen that result. One backend serves the whole class, so trips stored by one
 * test stay for the next; checks therefore read the newest trip with lastTrip or compare counts
 * taken before and after. Helpers fill the form the way a user would: type sets fields,
 * pickDestination takes a completion, pickFromGrid and pickFixedDates choose dates, and await lets
 * the main looper run while backend answers arrive on other threads. setRemote writes into
 * Firebase Remote Config's shared defaults, so remoteSettingPicksTheFlow puts the value back when
 * done.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.DestinationCompletionView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.RemoteConfig;
import unnamed.TripsRequest;

/** The trip request in the form flow: a new request, its rules, and the values it sends. */
@RunWith(RobolectricTestRunner.class)
public class RequestCreationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, not per test, so the store is shared by all tests here.
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * A destination page's "request trip": form 1 creates the trip, form 2 adds travellers, budget
     * and flights, and the app goes to the trips tab; the new account's trip list holds it.
     */
    @Test
    public void formFlowCreatesTheTripAndOpensTheTripsTab() throws Exception {
        // The destination page's intent already carries Goa, so no destination is typed.
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, destinationPageIntent());
        activity.findViewById(R.id.btn_anytime).performClick();
        // One tap on increment; the stored adult count comes out as 2.
        activity.findViewById(R.id.increment).performClick();
        type(activity, R.id.tv_location, "Pune");
        type(activity, R.id.input_email, "meera@example.com");
        type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        // Form 2 is ready once its domestic flights button exists; await does not fail on its own,
        // so a form 2 that never came shows up at the next findViewById.
        await(() -> activity.findViewById(R.id.button_domestic_flights) != null);

        type(activity, R.id.input_budget, "40000");
        activity.findViewById(R.id.button_domestic_flights).performClick();
        activity.findViewById(R.id.submit_booking_btn).performClick();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Index 2 of the home's tabs is the trips tab.
        assertEquals(2, home.getIntExtra("selected_index", -1));
        JsonObject trip = lastTrip();
        assertEquals(trip.get("id").getAsInt(), home.getIntExtra("trip_id", -1));
        // No one was signed in and the email was new, so an account was created on the way.
        assertTrue(home.getBooleanExtra("isNewAccountCreated", false));
        assertEquals("Goa", trip.get("to_loc").getAsString());
        assertEquals("Pune", trip.get("from_loc").getAsString());
        assertEquals("meera@example.com", trip.get("email").getAsString());
        // A trip asked for anytime is stored with 3 days.
        assertEquals(3, trip.get("trip_days").getAsInt());
        assertEquals(2, trip.get("adult").getAsInt());
        // The budget is stored as a range whose two ends are both the typed amount.
        assertEquals("40000..40000", trip.get("budget").getAsString());
        // The flights answer is stored under customization id 23.
        assertEquals("Domestic flights", answer(trip, 23));
        // The app's own trips request is run and blocked on for its first result, so this checks
        // the list the server serves, not just the store.
        UserRequestedTrip.List listed = new TripsRequest(false, null).execute().toBlocking().first();
        assertEquals("Goa", listed.get(listed.size() - 1).toLoc);
        HomeActivity tabs = AppStart.start(HomeActivity.class, home);
        // The pager may move to the trips tab only after the looper runs, hence the wait before
        // the assertion.
        await(() -> ((ViewPager) tabs.findViewById(R.id.viewContainer)).getCurrentItem() == 2);
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewContainer)).getCurrentItem());

        // Asked for anytime, the trip's request details open from the trips tab and start today.
        MyTripsTest.fromMenu(tabs.getRequestedLandingFragment(), R.id.edit_email);
        ViewActivity summary = PackageScreens.follow(tabs, ViewActivity.class);
        // The expected date is built with the app's own formatter from the current time, so the
        // check does not depend on locale.
        assertEquals(DateTimeUtils.formatWeekdayDayMonth(System.currentTimeMillis()),
                ((TextView) summary.findViewById(R.id.date_from)).getText().toString());
    }

    /**
     * The home's "Plan my holidays", signed in: form 1 creates the trip, form 2 follows, and the
     * app ends on the trips tab with the travellers, budget, flight, hotel and cab picked.
     */
    @Test
    public void homeButtonGoesThroughFormTwo() throws Exception {
        // Signed in first, so form 1 asks for no email and no new account is created.
        TestUser.signIn();
        HomeActivity home = AppStart.start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(R.id.btn_plan_holiday).performClick();
        // The home's button only asks the system for the form; it is started here from that
        // request.
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class,
                Shadows.shadowOf(home).getNextStartedActivity());
        // Typing "Man" and taking the first completion gives Manali.
        pickDestination(activity, "Man");
        activity.findViewById(R.id.btn_anytime).performClick();
        activity.findViewById(R.id.increment).performClick();
        type(activity, R.id.tv_location, "Pune");
        type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        await(() -> activity.findViewById(R.id.button_domestic_flights) != null);

        type(activity, R.id.input_budget, "55000");
        activity.findViewById(R.id.button_domestic_flights).performClick();
        PackageScreens.tap(activity.findViewById(R.id.ll_hotel), " 3 Star ");
        PackageScreens.tap(activity.findViewById(R.id.ll_cab), " Need a cab ");
        PackageScreens.tap(activity.findViewById(R.id.ll_cab), " Sedan ");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent tabs = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals(2, tabs.getIntExtra("selected_index", -1));
        // The default passed is true, so the check fails if the extra is missing as well as if it
        // is true.
        assertFalse(tabs.getBooleanExtra("isNewAccountCreated", true));
        JsonObject trip = lastTrip();
        assertEquals("Manali", trip.get("to_loc").getAsString());
        assertEquals(2, trip.get("adult").getAsInt());
        assertEquals("55000..55000", trip.get("budget").getAsString());
        assertEquals("Domestic flights", answer(trip, 23));
        // The hotel category is stored under customization id 2, and the cab choice under 24.
        assertEquals("3 Star", answer(trip, 2));
        assertEquals("Need a cab", answer(trip, 24));
        // The cab type is stored under id 3 with an "In the city:" prefix.
        assertEquals("In the city:Sedan", answer(trip, 3));
    }

    /**
     * Form 1 stops at the first thing missing (destination, dates, a valid email, a valid
     * phone), says what it is, and sends nothing.
     */
    @Test
    public void formOneRefusesMissingOrInvalidFields() throws Exception {
        // The count is taken first because trips from earlier tests are already in the store.
        int before = trips().size();
        // With an empty bundle and the remote setting at "form", this gives the form flow screen.
        Intent intent = BaseRequestCreationActivity.makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle());
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);
        View submit = activity.findViewById(R.id.submit_booking_btn);

        submit.performClick();
        // With nothing filled, the destination is the first thing reported.
        assertTrue(shown(activity, R.string.no_destination_entered));

        pickDestination(activity, "Go");
        submit.performClick();
        assertTrue(shown(activity, R.string.dates_not_selected));

        activity.findViewById(R.id.btn_anytime).performClick();
        // An address with no dot after the @ is refused with an error set on the email field.
        type(activity, R.id.input_email, "meera@example");
        type(activity, R.id.phone, "9812345678");
        submit.performClick();
        assertEquals(activity.getString(R.string.err_email), ((EditText) activity.findViewById(R.id.input_email)).getError());

        type(activity, R.id.input_email, "meera@example.com");
        // Nine digits are refused where ten pass.
        type(activity, R.id.phone, "981234567");
        submit.performClick();
        assertEquals(activity.getString(R.string.invalid_phone), ((EditText) activity.findViewById(R.id.phone)).getError());
        // Settling first lets any request that submit might have sent reach the store before
        // counting.
        AppStart.settle();
        assertEquals(before, trips().size());
        assertFalse(activity.isFinishing());
    }

    /**
     * A trip asked for from the deep link is created with the picked destination, a flexible
     * month and week from the grids, and the phone with its country code; form 2 then opens.
     */
    @Test
    public void flexibleDatesAndPhoneAreSentAsPicked() throws Exception {
        Intent intent = BaseRequestCreationActivity.makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle());
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);
        pickDestination(activity, "Man");
        // Flexible dates open a grid dialog of months and then of weeks.
        activity.findViewById(R.id.btn_flexible).performClick();
        AppStart.settle();
        // With null, the first enabled month is taken, whichever it is; its text is kept to check
        // the stored value.
        String month = pickFromGrid(activity, null);
        String week = pickFromGrid(activity, "Week 4");
        type(activity, R.id.input_email, "ravi@example.com");
        type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        await(() -> activity.findViewById(R.id.button_domestic_flights) != null);

        JsonObject trip = lastTrip();
        assertEquals("Manali", trip.get("to_loc").getAsString());
        // The stored value is the month's text, an apostrophe, two digits and " - Week 4".
        assertTrue(trip.get("start_date_flexible").getAsString().matches(month + "'\\d\\d - Week 4"));
        // Week 4 is expected to start on the 22nd, that is 1 + 3 × 7.
        assertTrue(trip.get("start_date").getAsString().endsWith("-22"));
        // A flexible-date trip is stored with 2 days.
        assertEquals(2, trip.get("trip_days").getAsInt());
        // The ten typed digits are stored with the +91 prefix as the formatted number.
        assertEquals("+919812345678", trip.getAsJsonObject("get_phone_nos_traveller").getAsJsonArray("mobile_nos")
                .get(0).getAsJsonObject().get("formatted").getAsString());
        assertNotNull(activity.findViewById(R.id.button_domestic_flights));
    }

    /**
     * An email that already has an account, from no session: the trip is stored for that account,
     * the login screen opens, and once the traveller has signed in form 2 opens.
     */
    @Test
    public void knownEmailSignsInBeforeFormTwo() throws Exception {
        Intent intent = BaseRequestCreationActivity.makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle());
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, intent);
        pickDestination(activity, "Go");
        activity.findViewById(R.id.btn_anytime).performClick();
        type(activity, R.id.input_email, "asha@example.com");
        type(activity, R.id.phone, "9876543210");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        // For a known email the form asks for the login screen for a result instead of opening
        // form 2.
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult login = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The trip is stored under user 1, the account of that email, before any sign-in has
        // happened.
        assertEquals(1, lastTrip().get("user_id").getAsInt());
        assertFalse(activity.isFinishing());
        // The sign-in is done outside the activity, and then the login result is delivered by hand
        // as the system would on the login screen's return.
        RequestEditTest.signIn("asha@example.com", "secret123");
        Shadows.shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_OK, new Intent());
        await(() -> activity.findViewById(R.id.button_domestic_flights) != null);
        assertNotNull(activity.findViewById(R.id.button_domestic_flights));
    }

    /**
     * Fixed dates open the calendar, the 10th to the 13th of next month are picked there, a tap
     * on Done closes it, and the trip form 1 creates starts on the 10th for 4 days.
     */
    @Test
    public void datesPickedInTheCalendarAreSent() throws Exception {
        RequestCreationActivity activity = AppStart.start(RequestCreationActivity.class, destinationPageIntent());
        // Days 10 and 13 of next month; the returned Calendar is that month's first day.
        Calendar month = pickFixedDates(activity, 10, 13);
        type(activity, R.id.tv_location, "Pune");
        type(activity, R.id.input_email, "kiran@example.com");
        type(activity, R.id.phone, "9812345678");
        activity.findViewById(R.id.submit_booking_btn).performClick();
        await(() -> activity.findViewById(R.id.button_domestic_flights) != null);

        JsonObject trip = lastTrip();
        assertEquals("kiran@example.com", trip.get("email").getAsString());
        // Moved from the 1st to the 10th to build the expected start date.
        month.set(Calendar.DAY_OF_MONTH, 10);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(month.getTime()), trip.get("start_date").getAsString());
        // The range counts both ends: 13 − 10 + 1 = 4 days.
        assertEquals(4, trip.get("trip_days").getAsInt());
    }

    /**
     * Fixed opens the calendar; two days of next month are tapped and Done (touched through the
     * window) closes it. Gives that month.
     */
    static Calendar pickFixedDates(Activity activity, int first, int last) throws Exception {
        // The fixed-dates button opens the calendar, and settling lets it show.
        activity.findViewById(R.id.btn_fixed).performClick();
        AppStart.settle();
        Calendar month = Calendar.getInstance();
        // clear() zeroes the time fields, so only the date set next counts.
        month.clear();
        Calendar today = Calendar.getInstance();
        month.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        // Adding a month rolls the year over as needed: from December it gives January of the
        // following year.
        month.add(Calendar.MONTH, 1);
        RecyclerView calendar = (RecyclerView) activity.findViewById(R.id.calendar_view);
        // The calendar's second item is taken as next month, with the current month at position 0.
        calendar.scrollToPosition(1);
        AppStart.settle();
        // The view holder exists only once position 1 has been laid out, which the settle after
        // the scroll allows.
        View next = calendar.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.done), ((TextView) activity.findViewById(R.id.done_button)).getText().toString());
        tapDay(next, month, first);
        tapDay(next, month, last);
        PackageDetailTest.touch(activity, activity.findViewById(R.id.done_button));
        // After Done the calendar view is gone from the activity.
        assertNull(activity.findViewById(R.id.calendar_view));
        return month;
    }

    /** Taps a day of a month in the calendar: the title and weekday rows, then a row per week. */
    private static void tapDay(View monthView, Calendar month, int day) throws InterruptedException {
        // Rows are 44 dp tall, converted to pixels with the screen density and rounded.
        int rowHeight = Math.round(44 * monthView.getResources().getDisplayMetrics().density);
        // month is on its 1st, so its weekday gives the leading empty cells; the +7 keeps the
        // difference non-negative before the modulo. Example: first day Sunday (1), month starting
        // Wednesday (4): (4 − 1 + 7) % 7 = 3, and day 10 gives cell 3 + 9 = 12.
        int cell = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7 + day - 1;
        // The tap lands mid-column: for cell 12, column 5, at width / 7 × 5.5.
        float x = monthView.getWidth() / 7f * (cell % 7 + 0.5f);
        // Two rows for the title and weekdays come first, plus half a row to reach the centre:
        // cell 12 is week row 1, so y = rowHeight × 3.5.
        float y = rowHeight * (cell / 7 + 2.5f);
        // A down and an up at the same point make a tap; the event times of 0 are not checked.
        monthView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppStart.settle();
    }

    /** The remote setting request_create_screen picks the form flow only for "form". */
    @Test
    public void remoteSettingPicksTheFlow() throws Exception {
        // With the setting left as it is, the form flow screen is chosen.
        assertEquals(RequestCreationActivity.class.getName(), BaseRequestCreationActivity
                .makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle()).getComponent().getClassName());
        setRemote("request_create_screen", "slider");
        try {
            assertEquals(SliderReqCreationActivity.class.getName(), BaseRequestCreationActivity
                    .makeRequestCreation(RuntimeEnvironment.getApplication(), new Bundle()).getComponent().getClassName());
        } finally {
            // The remote defaults are shared by the whole class, so "form" is written back even
            // when the assertion fails.
            setRemote("request_create_screen", "form");
        }
    }

    /** Gives a remote setting the value a fetch from Firebase would bring. */
    @SuppressWarnings("unchecked")
    static void setRemote(String key, Object value) throws Exception {
        RemoteConfig.getInstance();
        // The private defaults map of FirebaseRemoteConfig is reached by reflection;
        // getDeclaredField throws NoSuchFieldException if the field is not there.
        Field defaults = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        defaults.setAccessible(true);
        ((Map<String, Object>) defaults.get(FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** The intent a destination page builds for its "request trip" button. */
    static Intent destinationPageIntent() {
        Destination goa = new Destination();
        // A single destination, Goa with id 11, is wrapped with Parceler as the destination list.
        goa.id = 11;
        goa.name = "Goa";
        List<Destination> destinations = new ArrayList<>();
        destinations.add(goa);
        Map<String, Object> segment = new HashMap<>();
        // The segment map carries funnel_step 1 and is wrapped the same way.
        segment.put("funnel_step", 1);
        Intent intent = UtilFunctions.getRequestCreationIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("arg_destination", Parcels.wrap(destinations));
        intent.putExtra("is_creating_new", true);
        intent.putExtra("arg_form_filledon_url", "/destinations/goa");
        intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segment));
        return intent;
    }

    /** Types the start of a name into the destination field and takes the first suggestion. */
    static void pickDestination(android.app.Activity activity, String typed) throws Exception {
        DestinationCompletionView field = (DestinationCompletionView) activity.findViewById(R.id.edit_text);
        // Waits until the field's adapter holds suggestions before typing.
        await(() -> field.getAdapter().getCount() > 0);
        field.requestFocus();
        // The text is inserted at the cursor so the field's text watchers filter the suggestions.
        field.getText().insert(field.getSelectionStart(), typed);
        // Waits until the filtering has brought a suggestion that starts with the typed text to
        // the top.
        await(() -> field.getAdapter().getItem(0).toString().startsWith(typed));
        field.performCompletion();
    }

    /** Taps the item with the text, or the first enabled one, of the grid on show; returns its text. */
    static String pickFromGrid(RequestCreationActivity activity, String text) throws InterruptedException {
        // The grid dialog sits two fragment levels down: the form, then its date input fragment,
        // then the dialog.
        Fragment form = activity.getSupportFragmentManager().findFragmentByTag("RequestForm");
        Fragment dates = form.getChildFragmentManager().findFragmentByTag("ReqDateInputFrag");
        DialogFragment grid = (DialogFragment) dates.getChildFragmentManager().findFragmentByTag("BaseDialogFragment");
        AppStart.settle();
        ViewGroup pager = (ViewGroup) grid.getView().findViewById(R.id.view_pager);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        // The page is measured and laid out at 600 by 600 so the RecyclerView creates its item
        // views; before that it has no children to search.
        page.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 600, 600);
        View item = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            TextView name = (TextView) child.findViewById(R.id.pickerName);
            // Disabled items are skipped; a null text matches the first enabled item.
            if (name.isEnabled() && (text == null || text.contentEquals(name.getText()))) {
                item = child;
                break;
            }
        }
        // If no item matched, item is still null and performClick throws NullPointerException.
        item.performClick();
        AppStart.settle();
        return ((TextView) item.findViewById(R.id.pickerName)).getText().toString();
    }

    /** Lets the main looper run until the condition holds; the backend answers on other threads. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Stops after 50 rounds even if the condition never held, and returns without an error;
        // the caller's next check reports it.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            AppStart.settle();
        }
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static boolean shown(android.app.Activity activity, int message) throws InterruptedException {
        // Settling first lets a message that was posted show before the texts are read.
        AppStart.settle();
        return AppStart.texts(activity.getWindow().getDecorView()).contains(activity.getString(message));
    }

    static JsonArray trips() {
        // The whole requested_trips list, including trips from earlier tests in the class.
        return AppStart.backend.store.list("requested_trips");
    }

    /** The stored answer of a trip to one question. */
    static String answer(JsonObject trip, int customizationId) {
        // The first preference with the id wins; null is returned when the trip has no answer to
        // that question.
        for (JsonElement answer : trip.getAsJsonArray("preferences")) {
            if (answer.getAsJsonObject().get("customization_id").getAsInt() == customizationId) {
                return answer.getAsJsonObject().get("answer").getAsString();
            }
        }
        return null;
    }

    static JsonObject lastTrip() {
        JsonArray trips = trips();
        // The newest trip is the last one stored; an empty list makes get throw.
        return trips.get(trips.size() - 1).getAsJsonObject();
    }
}
