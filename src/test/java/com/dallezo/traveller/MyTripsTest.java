/*
 * Robolectric tests of HomeActivity's trips tab and of AllBookingsActivity, run on a tall
 * w400dp-h2000dp screen; one test overrides this with a phone-sized screen. A backend is started
 * and the user signed in before each test, and the backend is stopped after it. openTripsTab opens
 * HomeActivity on tab index 2 and returns its RequestedLandingFragment. Helpers find the visible
 * quote cards by price, open the floating action menu, fetch the "CustomDialog" fragment and pick
 * a reason row. Results are read straight from the backend's store through storedTrip and
 * storedQuote, and two tests change stored trip 101 before opening a screen.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.ui.RequestedLandingFragment;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.view.QuoteCardView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.LoginRequest;

/** J9: the trips tab lists the user's trips and quotes; a quote is declined, a trip cancelled and reactivated; all bookings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MyTripsTest {

    /**
     * Here the backend is started before every test and not once per class, unlike the other test
     * classes shown.
     */
    @Before
    public void startBackendAndSignIn() throws Exception {
        AppStart.startBackend();
        signIn();
    }

    @After
    public void stopBackend() {
        AppStart.stopBackend();
    }

    static void signIn() {
        LoginInfo login = new LoginInfo();
        login.user = new LoginInfo.User("asha@example.com", "secret123");
        // Signs in through the app's own LoginRequest and blocks on its first result, so the
        // session exists before any screen opens.
        new LoginRequest(login).execute().toBlocking().first();
    }

    @Test
    public void tripsTabListsTheUsersTripWithItsQuotes() throws Exception {
        RequestedLandingFragment landing = openTripsTab();

        List<String> texts = AppStart.texts(landing.getView());
        assertTrue(texts.contains("Goa - Booking id #101"));
        assertTrue(texts.contains("2 quotes"));
        // The "2 quotes" summary matches two visible quote cards, told apart by their prices.
        assertEquals(2, cards(landing).size());
        assertTrue(texts.contains("₹ 54,800"));
        assertTrue(texts.contains("₹ 49,200"));
        assertTrue(texts.contains("Vikram Naik"));
    }

    @Test
    public void decliningAQuoteStoresTheReasonAndTheCardNoLongerOffersIt() throws Exception {
        RequestedLandingFragment landing = openTripsTab();

        // card() picks the card by the price it shows, so the test does not depend on the cards'
        // order in the list.
        card(landing, "₹ 54,800").findViewById(R.id.quote_decline_button).performClick();
        AppStart.settle();
        DialogFragment dialog = dialog(landing);
        assertTrue(AppStart.texts(dialog.getDialog().getWindow().getDecorView())
                .contains("Why are you declining Vikram Naik's quote for Goa?"));
        // Row positions are not reason numbers: row 1 is stored as reason 6, while row 5 in the
        // next test is stored as reason 5.
        View option = pick(dialog, 1);
        ((EditText) option.findViewById(R.id.edit_text)).setText("Two nights in Panaji instead");
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        JsonObject quote = storedQuote(101, 1001);
        assertEquals(8, quote.get("status").getAsInt());
        // The second option, "I want changes to the itinerary", is reason 6.
        assertEquals(6, quote.get("decline_reason").getAsInt());
        assertEquals("Two nights in Panaji instead", quote.get("decline_other_reason").getAsString());
        // Only the declined card loses its decline button; the other quote still offers its own.
        assertEquals(View.GONE, card(landing, "₹ 54,800").findViewById(R.id.quote_decline_button).getVisibility());
        assertEquals(View.VISIBLE, card(landing, "₹ 49,200").findViewById(R.id.quote_decline_button).getVisibility());
    }

    @Test
    public void aDeclineReasonLongerThanAHundredCharactersIsCut() throws Exception {
        RequestedLandingFragment landing = openTripsTab();
        // This reason is longer than 100 characters, so the stored value must be exactly its first
        // 100 characters.
        String reason = "We would rather stay in one hotel for the whole trip, close to the beach, "
                + "and skip the day tours altogether this time.";

        card(landing, "₹ 49,200").findViewById(R.id.quote_decline_button).performClick();
        AppStart.settle();
        DialogFragment dialog = dialog(landing);
        View option = pick(dialog, 5);
        ((EditText) option.findViewById(R.id.edit_text)).setText(reason);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        JsonObject quote = storedQuote(101, 1002);
        assertEquals(5, quote.get("decline_reason").getAsInt());
        assertEquals(reason.substring(0, 100), quote.get("decline_other_reason").getAsString());
    }

    @Test
    public void cancellingATripStoresItAndReactivatingBringsItBack() throws Exception {
        RequestedLandingFragment landing = openTripsTab();
        // The same button's label shows the trip's state: "Cancel trip" while the trip is active,
        // and "Reactivate" once it is cancelled.
        FloatingActionButton toggle = (FloatingActionButton) landing.getView().findViewById(R.id.trip_toggle);
        assertEquals("Cancel trip", toggle.getLabelText());

        fromMenu(landing, R.id.trip_toggle);
        DialogFragment dialog = dialog(landing);
        View option = pick(dialog, 2);
        ((Spinner) option.findViewById(R.id.spinner)).setSelection(2);
        AppStart.settle();
        ((EditText) option.findViewById(R.id.edit_text)).setText("Our daughter has exams");
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        JsonObject trip = storedTrip(101);
        assertEquals("Cancelled", trip.get("status").getAsString());
        // The text typed under reason row 2 is stored as the cancellation's otherReason.
        assertEquals("Our daughter has exams", trip.getAsJsonObject("cancellation").get("otherReason").getAsString());
        assertEquals("Reactivate", toggle.getLabelText());

        // A second tap reactivates the trip without a dialog, so the stored status is back to
        // "Active" right after it.
        fromMenu(landing, R.id.trip_toggle);

        assertEquals("Active", storedTrip(101).get("status").getAsString());
        assertEquals("Cancel trip", toggle.getLabelText());
    }

    @Test
    public void cancellingForAnotherDestinationSendsTheDestinationNamed() throws Exception {
        RequestedLandingFragment landing = openTripsTab();

        fromMenu(landing, R.id.trip_toggle);
        DialogFragment dialog = dialog(landing);
        // Row 0's text field takes a destination name. It is stored as changed_destination_name,
        // and otherReason is left as an empty string.
        View option = pick(dialog, 0);
        ((EditText) option.findViewById(R.id.edit_text)).setText("Kerala");
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        JsonObject cancellation = storedTrip(101).getAsJsonObject("cancellation");
        assertEquals("Kerala", cancellation.get("changed_destination_name").getAsString());
        assertEquals("", cancellation.get("otherReason").getAsString());
    }

    @Test
    public void aCancelledTripWithoutQuotesSaysSoAndOffersReactivation() throws Exception {
        // Changes the stored JSON object in place before the tab opens, so the tab loads trip 101
        // as cancelled with an empty quotes array.
        JsonObject trip = storedTrip(101);
        trip.addProperty("status", "Cancelled");
        trip.add("quotes", new JsonArray());

        RequestedLandingFragment landing = openTripsTab();

        WebView notice = (WebView) landing.getView().findViewById(R.id.webView);
        assertNotNull(notice);
        // The notice is checked through the HTML last passed to loadDataWithBaseURL. Its
        // "CancelRequest" link is the reactivation offer.
        String html = Shadows.shadowOf(notice).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("You have cancelled this request."));
        assertTrue(html.contains("<a href=\"CancelRequest\">Reactivate it</a>"));
        assertEquals(0, cards(landing).size());
    }

    @Test
    public void allBookingsListsEveryTripUnderItsStatus() throws Exception {
        // Cancelling trip 101 in the store gives the list a trip outside the booked group.
        storedTrip(101).addProperty("status", "Cancelled");
        Application app = RuntimeEnvironment.getApplication();

        AllBookingsActivity bookings = AppStart.start(AllBookingsActivity.class, new Intent(app, AllBookingsActivity.class));

        List<String> texts = AppStart.texts(bookings.findViewById(R.id.list));
        assertEquals("Booked Trips", texts.get(0));
        assertEquals("Manali", texts.get(1));
        assertEquals("Booking id #102", texts.get(2));
        // The headers come before their trips: "Booked Trips" leads, with Manali (booking 102)
        // under it, and Goa appears after "Incomplete Requests".
        assertTrue(texts.indexOf("Incomplete Requests") < texts.indexOf("Goa"));
        assertTrue(texts.contains("Cancelled"));
    }

    /** On a phone-sized screen the booked quote's button, scrolled to the list's end, lies clear of the menu button and opens the invoice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void bookedQuoteAtTheListsEndOpensItsInvoice() throws Exception {
        // Opens the tab on trip 102, whose quote card at 46,500 is the booked one.
        RequestedLandingFragment landing = openTripsTab(102);
        ListView list = (ListView) landing.getView().findViewById(R.id.list);
        // Selecting the last row scrolls the list to its end, where the booked quote's card sits.
        list.setSelection(list.getCount() - 1);
        // The tabs' pager scrolls to the trips tab as frames are drawn, which Robolectric does not do.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Calling computeScroll on the pager moves it on to the trips tab, because no frames are
        // drawn that would do it.
        landing.getActivity().findViewById(R.id.viewContainer).computeScroll();
        AppStart.settle();

        // touch() works on the activity and the button's view instead of calling performClick, and
        // the tap must start InvoiceActivity.
        PackageDetailTest.touch(landing.getActivity(), card(landing, "₹ 46,500").findViewById(R.id.quote_action_button));
        assertEquals(InvoiceActivity.class.getName(),
                Shadows.shadowOf(landing.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    static RequestedLandingFragment openTripsTab() throws Exception {
        // With trip_id -1 the tests find Goa, booking 101, on the tab.
        return openTripsTab(-1);
    }

    static RequestedLandingFragment openTripsTab(int tripId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setIntroViewed(app);
        Intent intent = new Intent(app, HomeActivity.class);
        // Index 2 is the tab whose fragment getRequestedLandingFragment returns.
        intent.putExtra("selected_index", 2);
        intent.putExtra("trip_id", tripId);
        HomeActivity home = AppStart.start(HomeActivity.class, intent);
        // Lets the tab finish loading its trips and quotes before callers read its views.
        AppStart.settle();
        return home.getRequestedLandingFragment();
    }

    private static List<QuoteCardView> cards(RequestedLandingFragment landing) {
        ListView list = (ListView) landing.getView().findViewById(R.id.list);
        List<QuoteCardView> cards = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that are currently laid out are children of a ListView, so cards scrolled
            // out of view are never found. Hidden cards are skipped as well.
            if (list.getChildAt(i) instanceof QuoteCardView && list.getChildAt(i).getVisibility() == View.VISIBLE) {
                cards.add((QuoteCardView) list.getChildAt(i));
            }
        }
        return cards;
    }

    private static QuoteCardView card(RequestedLandingFragment landing, String price) {
        for (QuoteCardView card : cards(landing)) {
            if (AppStart.texts(card).contains(price)) {
                return card;
            }
        }
        // Fails with the price in the message, so a missing card is reported by what was sought.
        throw new AssertionError("No quote card shows " + price);
    }

    /** Opens the action menu and taps one of its buttons; the menu animates for a moment each time. */
    static void fromMenu(RequestedLandingFragment landing, int button) throws Exception {
        ((FloatingActionMenu) landing.getView().findViewById(R.id.more_fab)).open(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        landing.getView().findViewById(button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Lets any request the tapped button started finish, after the menu's closing animation
        // has run.
        AppStart.settle();
    }

    private static DialogFragment dialog(RequestedLandingFragment landing) {
        // The dialog is held by the landing fragment's fragment manager under the tag
        // "CustomDialog", and must be both present and showing.
        DialogFragment dialog = (DialogFragment) landing.getFragmentManager().findFragmentByTag("CustomDialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    /** Picks the reason at this position; returns its row. */
    static View pick(DialogFragment dialog, int position) throws Exception {
        // Rows are the container's children in display order. The tap goes to the row's name view,
        // and the row is returned so its edit_text or spinner can be filled.
        View row = ((ViewGroup) dialog.getDialog().findViewById(R.id.container)).getChildAt(position);
        row.findViewById(R.id.name).performClick();
        AppStart.settle();
        return row;
    }

    static JsonObject storedTrip(int id) {
        // Returns the backend's stored JSON object for the trip, matched by its "id" as a String.
        // Changes made to it are what the screens load next, as the cancelled-trip tests rely on.
        return AppStart.backend.store.find("requested_trips", "id", String.valueOf(id));
    }

    static JsonObject storedQuote(int tripId, int quoteId) {
        // A linear search through the trip's quotes array by integer id; it fails with an
        // AssertionError if no quote matches.
        for (JsonElement quote : storedTrip(tripId).getAsJsonArray("quotes")) {
            if (quote.getAsJsonObject().get("id").getAsInt() == quoteId) {
                return quote.getAsJsonObject();
            }
        }
        throw new AssertionError("No quote " + quoteId);
    }
}
