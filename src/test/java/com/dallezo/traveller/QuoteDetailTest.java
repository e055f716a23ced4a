/*
 * Robolectric tests of the quote screen, each run against a backend that is started and signed
 * into before it and stopped after it. A test opens a QuoteViewActivity for a trip id and quote id
 * with openQuote, reads the pager page on show through page, taps a control, lets the main looper
 * settle, and follows any screen the tap asked for with next. The checks read shown texts through
 * AppStart.texts and stored records through AppStart.backend.store. Tests that change a stored
 * quote make the change before openQuote, so the screen loads the changed record.
 */
package com.dallezo.traveller;

import com.dallezo.traveller.sync.SyncFramework;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dallezo.traveller.service.CommentService;
import com.dallezo.traveller.ui.RequestedLandingFragment;
import com.dallezo.traveller.view.QuoteCardView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** J10: a quote opens from the trips tab with its days and hotels; its hotels, itinerary, agent, comparison and booking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = SyncFramework.class)
public class QuoteDetailTest {

    @Before
    public void startBackendAndSignIn() throws Exception {
        AppStart.startBackend();
        MyTripsTest.signIn();
        // The chat service is another job's; here it does not bind.
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric then reports any bind to CommentService as failed, so the screens under test
        // run without that service connected.
        Shadows.shadowOf(app).declareComponentUnbindable(new ComponentName(app, CommentService.class));
    }

    @After
    public void stopBackend() {
        // Runs after every test, so the backend started in startBackendAndSignIn does not outlive
        // the test.
        AppStart.stopBackend();
    }

    @Test
    public void aQuoteOpensFromTheTripsTabWithItsAgentDaysAndHotels() throws Exception {
        // The tall screen set in @Config gives the list room to lay out its cards, and
        // getChildCount counts only cards that have been laid out.
        RequestedLandingFragment landing = MyTripsTest.openTripsTab();
        ListView list = (ListView) landing.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Every quote card whose texts include the price is clicked, not just the first; cards
            // of other types are skipped by the instanceof check.
            if (card instanceof QuoteCardView && AppStart.texts(card).contains("₹ 54,800")) {
                card.findViewById(R.id.click_container).performClick();
            }
        }

        // The card's click only asks the system for the quote screen; next starts it from that
        // request.
        QuoteViewActivity quote = (QuoteViewActivity) next(landing.getActivity());

        // Reads the current pager page, not the whole window, so the agent, day and hotel texts
        // must all be on that one page.
        List<String> page = AppStart.texts(page(quote));
        assertTrue(page.contains("Vikram Naik"));
        assertTrue(page.contains("Goa Holidays"));
        assertTrue(page.contains("Day 1"));
        assertTrue(page.contains("Arrive at Dabolim and check in at Candolim."));
        assertTrue(page.contains("Casa Candolim"));
        assertTrue(page.contains("Garden view double"));
        assertTrue(page.contains("Breakfast, airport transfers, North Goa tour"));
    }

    @Test
    public void hotelsScreenShowsTheQuotesHotels() throws Exception {
        // Quote 1001 of trip 101 is the ₹ 54,800 quote with Casa Candolim, as the first test
        // shows.
        QuoteViewActivity quote = openQuote(101, 1001);

        page(quote).findViewById(R.id.more_text_hotels).performClick();
        // The tap only queues the request; next builds the hotels screen from it.
        Activity hotels = next(quote);

        assertEquals(QuoteAccommodationActivity.class, hotels.getClass());
        List<String> texts = AppStart.texts(hotels.getWindow().getDecorView());
        assertTrue(texts.contains("Casa Candolim"));
        assertTrue(texts.contains("Room Type : Garden view double"));
        assertTrue(texts.contains("4 Star"));
        assertTrue(texts.contains("A small resort with a garden pool, five minutes from the beach."));
    }

    @Test
    public void tappingAHotelOfTheQuoteShowsItsDetail() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        // Tapping the hotel's container, not a button, is what leads to the hotel's detail screen.
        page(quote).findViewById(R.id.quote_hotel_container).performClick();
        Activity hotel = next(quote);

        assertEquals(ViewActivity.class, hotel.getClass());
        // A screen that finished itself in onCreate would still be returned by next, so this check
        // shows the detail screen stayed open.
        assertFalse(hotel.isFinishing());
        List<String> texts = AppStart.texts(hotel.getWindow().getDecorView());
        assertTrue(texts.contains("Casa Candolim"));
        assertTrue(texts.contains("Dando, Candolim, Goa"));
        assertTrue(texts.contains("4 Star"));
        assertTrue(texts.contains("A small resort with a garden pool, five minutes from the beach."));
    }

    @Test
    public void decliningAHotelOfTheQuoteStoresTheReason() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        // The decline button shows its dialog through the fragment manager, and settle lets that
        // transaction run before the lookup by tag.
        page(quote).findViewById(R.id.quote_hotel_decline_btn).performClick();
        AppStart.settle();
        DialogFragment dialog = (DialogFragment) quote.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        // Option 1 of the reasons list is the one that ends up stored as "Poor location".
        MyTripsTest.pick(dialog, 1);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        // Settling here lets the backend call made by the positive button finish before the store
        // is read.
        AppStart.settle();

        // The store is searched by quote_id as a string, and the first entry of that record's
        // hotels array is the hotel declined.
        JsonObject hotel = AppStart.backend.store.find("quote_hotels", "quote_id", "1001")
                .getAsJsonArray("hotels").get(0).getAsJsonObject();
        assertEquals(-1, hotel.get("status").getAsInt());
        assertEquals("Poor location", hotel.get("reject_reason").getAsString());
        // Once declined, the hotel's decline button is hidden on the same page without reopening
        // the quote.
        assertEquals(View.GONE, page(quote).findViewById(R.id.quote_hotel_decline_btn).getVisibility());
    }

    @Test
    public void itineraryScreenShowsEachDay() throws Exception {
        // Quote 1002 is used here because its itinerary runs to Day 5.
        QuoteViewActivity quote = openQuote(101, 1002);

        page(quote).findViewById(R.id.btn_day_details).performClick();
        Activity itinerary = next(quote);

        assertEquals(QuoteItineraryActivity.class, itinerary.getClass());
        List<String> texts = AppStart.texts(itinerary.getWindow().getDecorView());
        assertTrue(texts.contains("Day 3"));
        assertTrue(texts.contains("Spice farm in Ponda."));
        assertTrue(texts.contains("Day 5"));
        assertTrue(texts.contains("Departure."));
    }

    @Test
    public void agentProfileShowsTheAgency() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        // The view with id select_quote is what opens the agent's profile on this page.
        page(quote).findViewById(R.id.select_quote).performClick();
        Activity profile = next(quote);

        assertEquals(AgentProfileDetailActivity.class, profile.getClass());
        List<String> texts = AppStart.texts(profile.getWindow().getDecorView());
        assertTrue(texts.contains("Goa Holidays"));
        assertTrue(texts.contains("18 Rua de Ourem, Panaji, Goa 403001"));
        assertTrue(texts.contains("48 bookings"));
        assertTrue(texts.contains("Family-run agency in Panaji planning beach and heritage holidays in Goa since 2009."));
    }

    @Test
    public void comparingShowsBothQuotesSideBySide() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        // The compare button sits on the activity, outside the pager, so it is found on quote
        // rather than on page(quote).
        quote.findViewById(R.id.compare_quote_butn).performClick();
        Activity compare = next(quote);

        assertEquals(CompareQuoteActivity.class, compare.getClass());
        List<String> texts = AppStart.texts(compare.getWindow().getDecorView());
        assertTrue(texts.contains("₹ 54,800 (total)"));
        assertTrue(texts.contains("₹ 49,200 (total)"));
        assertTrue(texts.contains("Casa Candolim (4 nights)"));
        assertTrue(texts.contains("Panjim Inn (4 nights)"));
    }

    @Test
    public void withThreeQuotesTheUserPicksTwoToCompare() throws Exception {
        // The stored quote 1002 is deep-copied so giving the copy a new id, price and hotels
        // leaves 1002 itself unchanged.
        JsonObject third = MyTripsTest.storedQuote(101, 1002).deepCopy();
        third.addProperty("id", 1004);
        third.addProperty("price", 61000);
        third.addProperty("hotels", "Taj Fort Aguada (4 nights)");
        // The copy is added to trip 101's stored quotes before openQuote, so the screen loads
        // three quotes and the compare button goes to the selection screen instead of straight to
        // the comparison.
        MyTripsTest.storedTrip(101).getAsJsonArray("quotes").add(third);
        QuoteViewActivity quote = openQuote(101, 1001);

        quote.findViewById(R.id.compare_quote_butn).performClick();
        Activity selection = next(quote);
        assertEquals(QuoteSelectionActivity.class, selection.getClass());
        ViewGroup choices = (ViewGroup) selection.findViewById(R.id.quote_list);
        assertEquals(3, choices.getChildCount());
        ((CheckBox) choices.getChildAt(0)).setChecked(true);
        ((CheckBox) choices.getChildAt(2)).setChecked(true);
        // With choices 0 and 2 checked, the middle one is disabled, so no more than two can be
        // picked at once.
        assertFalse(choices.getChildAt(1).isEnabled());
        selection.findViewById(R.id.btn_compare).performClick();
        Activity compare = next(selection);

        List<String> texts = AppStart.texts(compare.getWindow().getDecorView());
        assertTrue(texts.contains("₹ 54,800 (total)"));
        assertTrue(texts.contains("₹ 61,000 (total)"));
        // Choice 1, left unchecked, is quote 1002 at ₹ 49,200, so its price must not appear in the
        // comparison.
        assertFalse(texts.contains("₹ 49,200 (total)"));
    }

    @Test
    public void bookingAQuoteStoresItAndThanksTheUser() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1002);
        View book = page(quote).findViewById(R.id.btn_action);
        // The action button's text starts with the grouped price, here 49,200 for quote 1002.
        assertTrue(AppStart.texts(book).get(0).startsWith("BOOK FOR ₹ 49,200"));

        book.performClick();
        // Settling lets the booking request reach the backend before the started screen is
        // followed and the store is read.
        AppStart.settle();
        Activity thanks = next(quote);

        // Booking quote 1002 leaves its stored status at 2.
        assertEquals(2, MyTripsTest.storedQuote(101, 1002).get("status").getAsInt());
        assertEquals(ThankYouMessageActivity.class, thanks.getClass());
        // The thank-you text shows the amount without grouping (49200) and names the agent.
        assertTrue(AppStart.texts(thanks.getWindow().getDecorView()).contains(
                "Thanks for booking! Pay ₹ 49200 to confirm your trip, or wait for Vikram Naik to send the invoice."));
    }

    @Test
    public void aQuoteDeclinedOnItsPageCanBeAskedForAgain() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        // On an active quote the secondary button opens the decline dialog, tagged like the hotel
        // decline dialog.
        page(quote).findViewById(R.id.btn_secondary).performClick();
        AppStart.settle();
        DialogFragment dialog = (DialogFragment) quote.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        // Option 5 carries its own text field, and its typed text is stored as
        // decline_other_reason.
        View option = MyTripsTest.pick(dialog, 5);
        ((EditText) option.findViewById(R.id.edit_text)).setText("We found a package we prefer");
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        JsonObject declined = MyTripsTest.storedQuote(101, 1001);
        // A quote declined on its page is stored with status 8 and reason 5.
        assertEquals(8, declined.get("status").getAsInt());
        assertEquals(5, declined.get("decline_reason").getAsInt());
        assertEquals("We found a package we prefer", declined.get("decline_other_reason").getAsString());
        View secondary = page(quote).findViewById(R.id.btn_secondary);
        // After the decline the same secondary button is relabelled, and the booking action is
        // hidden.
        assertEquals("Ask for changes", AppStart.texts(secondary).get(0));
        assertEquals(View.GONE, page(quote).findViewById(R.id.btn_action).getVisibility());

        secondary.performClick();
        AppStart.settle();

        // The second tap on the relabelled button returns the stored status to 1, and the page
        // offers booking again at the quote's grouped price.
        assertEquals(1, MyTripsTest.storedQuote(101, 1001).get("status").getAsInt());
        assertTrue(AppStart.texts(page(quote).findViewById(R.id.btn_action)).get(0).startsWith("BOOK FOR ₹ 54,800"));
    }

    /** On a quote whose page offers Reactivate, tapping it makes the quote active again. */
    @Test
    public void reactivatingAQuoteOnItsPageMakesItActiveAgain() throws Exception {
        // Status 3 is written into the store before the quote opens, so the page is built with the
        // Reactivate label.
        MyTripsTest.storedQuote(101, 1001).addProperty("status", 3);
        QuoteViewActivity quote = openQuote(101, 1001);
        View secondary = page(quote).findViewById(R.id.btn_secondary);
        assertEquals("Reactivate", AppStart.texts(secondary).get(0));

        secondary.performClick();
        AppStart.settle();

        assertEquals(1, MyTripsTest.storedQuote(101, 1001).get("status").getAsInt());
    }

    @Test
    public void aBookedQuoteWithAnInvoiceLeadsToTheInvoice() throws Exception {
        // Quote 1003 of trip 102 is already booked and has an invoice in the store.
        View booked = page(openQuote(102, 1003));

        assertEquals("View Invoice", AppStart.texts(booked.findViewById(R.id.btn_action)).get(0));
        // A booked quote with an invoice offers only the invoice; the secondary button is hidden.
        assertEquals(View.GONE, booked.findViewById(R.id.btn_secondary).getVisibility());
    }

    @Test
    public void choosingACurrencyShowsThePricesInIt() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);

        quote.findViewById(R.id.currency_btn).performClick();
        AppStart.settle();
        // The currency list lives in its own dialog, tagged differently from the decline dialogs.
        DialogFragment dialog = (DialogFragment) quote.getSupportFragmentManager().findFragmentByTag("curr_dialog");
        ListView currencies = (ListView) dialog.getDialog().findViewById(R.id.currency_list);
        for (int i = 0; i < currencies.getChildCount(); i++) {
            if (AppStart.texts(currencies.getChildAt(i)).contains("USD")) {
                // Only the row whose texts include USD is clicked; the loop goes on over the other
                // rows without effect.
                currencies.getChildAt(i).performClick();
            }
        }
        AppStart.settle();

        List<String> tabs = AppStart.texts(quote.findViewById(R.id.awesome_tabs));
        // The converted total is read from the tab strip, and the list of tab texts is the failure
        // message.
        assertTrue(tabs.toString(), tabs.contains("$ 658(total)"));
    }

    /**
     * Pay on a booked quote before its invoice: the checkout gets the quote's payment from the
     * backend, shows the quote's amount, and a card payment ends failed at the gateway, unpaid.
     */
    @Test
    public void payingABookedQuoteBeforeItsInvoiceReachesTheCheckout() throws Exception {
        // Status 2 is the state a booking leaves, as bookingAQuoteStoresItAndThanksTheUser shows,
        // so the page offers payment instead of booking.
        MyTripsTest.storedQuote(101, 1001).addProperty("status", 2);
        QuoteViewActivity quote = openQuote(101, 1001);
        View pay = page(quote).findViewById(R.id.btn_action);
        // The pay text shows the amount ungrouped, 54800, unlike the BOOK FOR text.
        assertTrue(AppStart.texts(pay).get(0), AppStart.texts(pay).get(0).contains("₹ 54800"));

        pay.performClick();
        // The pay button starts the checkout for a result, so its intent is taken from the
        // for-result queue and the checkout is started by hand.
        PaymentActivity checkout = AppStart.start(PaymentActivity.class,
                Shadows.shadowOf(quote).getNextStartedActivityForResult().intent);
        AppStart.settle();
        // The checkout's amount keeps two decimal places.
        assertTrue(InvoiceTest.text(checkout), InvoiceTest.text(checkout).contains("₹ 54800.00"));
        PaymentTest.payByCard(checkout, "5123456789012346");
        ShadowActivity.IntentForResult gateway = Shadows.shadowOf(checkout).getNextStartedActivityForResult();
        // The gateway screen is started from the intent the checkout asked for, and its result
        // code and data are handed back with receiveResult, as the system would on its return.
        PaymentNewBrowserActivity browser = AppStart.start(PaymentNewBrowserActivity.class, gateway.intent);
        Shadows.shadowOf(checkout).receiveResult(gateway.intent, Shadows.shadowOf(browser).getResultCode(),
                Shadows.shadowOf(browser).getResultIntent());
        AppStart.settle();

        // The failure fragment on the checkout shows the card payment came back failed.
        assertNotNull(checkout.getSupportFragmentManager().findFragmentByTag("PaymentFailedFragment"));
        JsonObject payment = AppStart.backend.store.find("quote_payments", "quote_id", "1001");
        // The stored payment for quote 1001 still has status Scheduled, so nothing was marked
        // paid.
        assertEquals("Scheduled", payment.get("status").getAsString());
    }

    /**
     * The updates panel lists each of the traveller's updates for the trip of the quote with its
     * time, and no other trip's.
     */
    @Test
    public void theUpdatesPanelListsTheTripsUpdates() throws Exception {
        QuoteViewActivity quote = openQuote(101, 1001);
        // The badge counts the two updates of this trip, before the panel is opened.
        assertEquals("2", AppStart.texts(quote.findViewById(R.id.updates_badge)).get(0));

        quote.findViewById(R.id.activity_btn).performClick();
        AppStart.settle();

        // The panel shows in a popup window, so it is taken from Robolectric's latest popup rather
        // than from the activity.
        View panel = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is never laid out on its own here; measuring at 400 wide and up to
        // 800 tall and laying it out makes its list create the rows read below.
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 400, panel.getMeasuredHeight());
        List<String> texts = AppStart.texts(panel);
        assertTrue(texts.toString(), texts.containsAll(asList("Vikram Naik has updated Sent you a new quote for Goa",
                "Vikram Naik has updated Changed the hotel for Goa")));
        // The Manali update belongs to another trip of the traveller and must be left out.
        assertFalse(texts.toString(), texts.contains("Vikram Naik has updated Sent you the invoice for Manali"));
        // Each update says when it was made (its day, in the machine's time zone).
        List<String> times = PackageScreens.textsOf(panel, R.id.time);
        assertEquals(times.toString(), 2, times.size());
        for (String time : times) {
            // Each time text must end with the year the stored updates carry.
            assertTrue(times.toString(), time.endsWith(", 2031"));
        }
    }

    static QuoteViewActivity openQuote(int tripId, int quoteId) throws Exception {
        // The extras carry both ids as strings, not ints.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuoteViewActivity.class);
        intent.putExtra("quote_id", String.valueOf(quoteId));
        intent.putExtra("trip_id", String.valueOf(tripId));
        QuoteViewActivity quote = AppStart.start(QuoteViewActivity.class, intent);
        // Settling lets the quote's load from the backend finish, so callers find a filled page.
        AppStart.settle();
        return quote;
    }

    /** The page of the quote shown. */
    static View page(QuoteViewActivity quote) {
        // The adapter is cast to QuotePagerAdapter, and the root view of its current fragment is
        // returned; each call reads it again, so tests call page(quote) anew after actions that
        // change the page.
        ViewPager pager = (ViewPager) quote.findViewById(R.id.awesome_pager);
        return ((QuoteViewActivity.QuotePagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    /** Starts the screen that this one asked the system for, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each request can
        // be followed once; the intent must name its component or getComponent gives null.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class named in the intent is loaded by name, so next follows whatever screen was
        // asked for, and callers check its class themselves.
        Activity next = AppStart.start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        AppStart.settle();
        return next;
    }
}
