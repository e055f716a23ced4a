/*
 * Drives the package list screens and the filter model under Robolectric against a test backend
 * shared by the class. The screen tests open a destination's list through
 * PackageScreens.packageList, act on it by visible text with tap, scrollTo and find, and move to
 * each started screen with follow, which checks its class before starting it. The filter screen's
 * result is passed back to the list by hand in returnResult. The remaining tests parse the FILTERS
 * JSON with Gson into FiltersData and check selection rules, the query map and clone without
 * opening any screen.
 */
package com.dallezo.traveller;

import static com.dallezo.traveller.PackageScreens.find;
import static com.dallezo.traveller.PackageScreens.follow;
import static com.dallezo.traveller.PackageScreens.packageList;
import static com.dallezo.traveller.PackageScreens.scrollTo;
import static com.dallezo.traveller.PackageScreens.tap;
import static com.dallezo.traveller.PackageScreens.textsOf;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dallezo.traveller.model.FiltersData;
import com.dallezo.traveller.ui.InlinePopupFragment;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * Robolectric runs the activities, dialogs and WebView on the JVM, so the tests can read views and
 * started intents directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageListTest {

    // The package catalogue's filters as the backend gives them.
    private static final String FILTERS = "{\"filter_type\": \"package_catalog\", \"filters\": ["
            + "{\"param_name\": \"destination\", \"display_type\": \"check\", \"options\": [{\"value\": \"11\"}, {\"value\": \"12\"}]},"
            + "{\"param_name\": \"days\", \"display_type\": \"box_check\", \"options\": [{\"value\": \"4\"}, {\"value\": \"5\"}, {\"value\": \"6\"}]},"
            + "{\"param_name\": \"sort\", \"display_type\": \"sort\", \"isSingleChoice\": true,"
            + " \"options\": [{\"title\": \"Price: low to high\", \"value\": \"price_total\"}, {\"title\": \"Price: high to low\", \"value\": \"-price_total\"}]}]}";

    /**
     * One backend serves the whole class: AppStart.startBackend runs once before the first test
     * and stopBackend once after the last.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** A destination's list shows its packages; a sort reorders them and a filter narrows them. */
    @Test
    public void listShowsPackagesThatSortReordersAndFilterNarrows() throws Exception {
        // Destination 11, named "Goa", is wrapped with Parceler into the intent the list reads;
        // the backend answers two packages for it.
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        View screen = list.findViewById(R.id.container);
        // textsOf collects shown texts in layout order, so this checks the order as well as the
        // names.
        assertEquals(asList("Goa Beach Escape", "Goa Heritage Trail"), textsOf(screen, R.id.package_name));
        assertTrue(AppStart.texts(screen).contains("2 Packages"));

        // The sort tab shows an AlertDialog whose list holds the sort options; getLatestDialog
        // picks it up after the settle.
        list.findViewById(R.id.sort_tab).performClick();
        AppStart.settle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View highToLow = find(options, "Price: high to low");
        // The row's own position is passed, as a user's tap would give it, so the list's listener
        // picks the option at that index.
        options.performItemClick(highToLow, options.getPositionForView(highToLow), 0);
        AppStart.settle();
        // Sorting by price from high to low puts Heritage Trail first, reversing the order checked
        // above.
        assertEquals(asList("Goa Heritage Trail", "Goa Beach Escape"), textsOf(screen, R.id.package_name));
        // The sort bar takes the chosen option's title as its label.
        assertEquals(asList("Price: high to low"), textsOf(screen, R.id.sort_by));

        list.findViewById(R.id.filter_tab).performClick();
        // follow fails unless the filter tab started a FilterActivity, then starts it with that
        // intent.
        FilterActivity filter = follow(list, FilterActivity.class);
        // tap finds the exact text and climbs to its nearest clickable ancestor before clicking.
        tap(filter.getWindow().getDecorView(), "5 days");
        filter.findViewById(R.id.apply_btn).performClick();
        // Apply finishes the filter screen with its result; returnResult hands it to the list and
        // settles.
        returnResult(filter, list);
        // With 5 days chosen only Heritage Trail is left, and the filter bar counts one chosen
        // filter.
        assertEquals(asList("Goa Heritage Trail"), textsOf(screen, R.id.package_name));
        assertEquals(asList("1 Selected"), textsOf(screen, R.id.filter_selected));
    }

    /** On the review-model list (the other setting of newPlpRedirection) a row opens its package. */
    @Test
    public void reviewModelRowOpensThePackage() throws Exception {
        // The list intent keeps its destination extra but is retargeted at the review-model
        // activity.
        Intent intent = packageList(11, "Goa").setClass(RuntimeEnvironment.getApplication(), PackageListReviewModelActivity.class);
        PackageListReviewModelActivity list = AppStart.start(PackageListReviewModelActivity.class, intent);
        tap(list.findViewById(R.id.package_recycler_view), "Goa Heritage Trail");
        PackageDetailActivity detail = follow(list, PackageDetailActivity.class);
        // The detail screen gets the package's slug under arg_package_name.
        assertEquals("goa-heritage-trail", detail.getIntent().getStringExtra("arg_package_name"));
    }

    /**
     * With the inline_intent setting on, the list holds a request row that opens the request page
     * in a popup; when the page reports the trip it created, the new user is signed in and the
     * trips tab opens on that trip.
     */
    @Test
    public void inlineRequestSignsInAndOpensTheTrip() throws Exception {
        // The request page is a static file served by the test backend.
        String pageUrl = AppStart.backend.url() + "/webview/static/inline-exit-intent.html";
        // Turns the inline_intent setting on with this page's URL and toshow true; the finally
        // block empties it again so later tests see it off.
        RequestCreationTest.setRemote("inline_intent", "{\"value\": \"" + pageUrl + "\", \"toshow\": true}");
        try {
            PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.package_list);
            scrollTo(rows, list.getString(R.string.request_quote));
            tap(rows, list.getString(R.string.request_quote));
            // The popup is a child of the fragment tagged PackageListFragment, so it is looked up
            // through that fragment's child manager.
            InlinePopupFragment popup = (InlinePopupFragment) list.getSupportFragmentManager()
                    .findFragmentByTag("PackageListFragment").getChildFragmentManager().findFragmentByTag("InlinePopup");
            assertTrue(popup.getDialog().isShowing());
            WebView page = (WebView) popup.getView().findViewById(R.id.webView_pack);
            // The popup's WebView loaded exactly the URL from the setting.
            assertEquals(pageUrl, page.getUrl());

            // What the page does once its form is sent: the server sets the session, the page reports.
            CookieManager.getInstance().setCookie(page.getUrl(), "_trips3m_session=s42");
            // The bridge the popup registered as nativeAppObject is taken from the WebView's
            // shadow, so the test can call it as the page's script would.
            InlinePopupFragment.ExitMessageObject bridge = (InlinePopupFragment.ExitMessageObject)
                    Shadows.shadowOf(page).getJavascriptInterface("nativeAppObject");
            // The message starts with the exitintent:inlineExitIntent: prefix, followed by JSON
            // with the new user and the created trip, whose id is the string "42".
            bridge.exitIntent("exitintent:inlineExitIntent:{\"new_user_info\": {\"id\": 7, \"email\": \"neha@example.com\"},"
                    + " \"requested_trip\": {\"id\": \"42\"}}");
            AppStart.settle();

            // Reporting the trip starts HomeActivity; its trip_id extra arrives as the int 42
            // parsed from that string.
            Intent home = Shadows.shadowOf(list).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertEquals(42, home.getIntExtra("trip_id", 0));
            // The user from new_user_info has become the signed-in user.
            assertEquals("neha@example.com", BaseActivity.getLoggedInUser().email);
            // The list finishes itself once it has opened the trip.
            assertTrue(list.isFinishing());
        } finally {
            RequestCreationTest.setRemote("inline_intent", "");
        }
    }

    /** The choices reach the backend as one parameter per filter, values in option order. */
    @Test
    public void queryCarriesEachChosenFilterOnce() {
        // Gson fills filters in JSON order: index 0 is destination, 1 is days and 2 is sort.
        FiltersData filters = new Gson().fromJson(FILTERS, FiltersData.class);
        // Days 6 is ticked before days 4, so the query below shows whether values follow selection
        // order or option order.
        filters.filters[1].setOptionSelected(filters.filters[1].options[2], true);
        filters.filters[1].setOptionSelected(filters.filters[1].options[0], true);
        filters.filters[2].setOptionSelected(filters.filters[2].options[1], true);

        // The JSON's filter_type comes back under result_type.
        assertEquals("package_catalog", filters.getHttpQueryParamsMap().get("result_type"));
        // The values come in option order, "4,6", though 6 was ticked first.
        assertEquals("4,6", filters.getHttpQueryParamsMap().get("days"));
        assertEquals("-price_total", filters.getHttpQueryParamsMap().get("sort"));
        // No destination option is ticked, so the map has no destination key at all rather than an
        // empty one.
        assertFalse(filters.getHttpQueryParamsMap().containsKey("destination"));
        // The chosen sort order is not a filter.
        assertEquals(2, filters.getSelectedFiltersCount());
    }

    /** A sort keeps one option; a check filter keeps every option ticked. */
    @Test
    public void sortKeepsOneChoiceWhereChecksAddUp() {
        // getSortFilter returns the sort filter, the single-choice one in FILTERS.
        FiltersData filters = new Gson().fromJson(FILTERS, FiltersData.class);
        FiltersData.Filter sort = filters.getSortFilter();
        sort.setOptionSelected(sort.options[0], true);
        // Ticking a second option on the single-choice sort drops the first.
        sort.setOptionSelected(sort.options[1], true);
        FiltersData.Filter days = filters.filters[1];
        days.setOptionSelected(days.options[0], true);
        // Both days options stay ticked, giving "4,5".
        days.setOptionSelected(days.options[1], true);

        assertEquals("Price: high to low", sort.getSelectedTitles());
        assertEquals("4,5", days.getSelectedValues());
    }

    /**
     * The filter screen works on a copy, so leaving it without applying leaves the list's filters
     * as they were.
     */
    @Test
    public void filterScreenChangesOnlyItsCopy() throws Exception {
        FiltersData filters = new Gson().fromJson(FILTERS, FiltersData.class);
        // The clone's selections must not reach the original.
        FiltersData copy = filters.clone();
        copy.filters[1].setOptionSelected(copy.filters[1].options[1], true);

        // The original still has nothing chosen while the copy counts one filter.
        assertEquals(0, filters.getSelectedFiltersCount());
        assertEquals(1, copy.getSelectedFiltersCount());
    }

    /** Reset clears every choice on the filter screen, and applying then sends none. */
    @Test
    public void resetClearsTheChoices() throws Exception {
        // This list loads its filters from the backend, which offers "4 days" and the destination
        // "Goa".
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        list.findViewById(R.id.filter_tab).performClick();
        FilterActivity filter = follow(list, FilterActivity.class);
        View screen = filter.getWindow().getDecorView();
        tap(screen, "4 days");
        tap(screen, "Goa");

        // Reset comes after the two ticks and before apply, so the applied result shows whether
        // reset cleared them.
        filter.findViewById(R.id.reset_txt).performClick();
        filter.findViewById(R.id.apply_btn).performClick();

        // The filter screen has finished, so its result code and data are read from its shadow.
        ShadowActivity result = Shadows.shadowOf(filter);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // filter_data holds the chosen filters as a Parceler parcel; unwrap gives back the
        // FiltersData.
        FiltersData applied = Parcels.unwrap(result.getResultIntent().getParcelableExtra("filter_data"));
        assertEquals(0, applied.getSelectedFiltersCount());
        // With nothing chosen, result_type is the only key left in the query map.
        assertEquals(Collections.singleton("result_type"), applied.getHttpQueryParamsMap().keySet());
    }

    /** Hands the filter screen's result to the list that asked for it. */
    private static void returnResult(FilterActivity filter, PackageListActivity list) throws InterruptedException {
        // Reads the finished filter screen's result from its shadow.
        ShadowActivity result = Shadows.shadowOf(filter);
        // Apply must finish the filter screen, or no result would exist to hand back.
        assertTrue(filter.isFinishing());
        // receiveResult matches the result to the list's request by the intent it started, which
        // is the filter screen's own intent.
        Shadows.shadowOf(list).receiveResult(filter.getIntent(), result.getResultCode(), result.getResultIntent());
        // Lets the list reload with the applied filters before the caller reads the rows.
        AppStart.settle();
    }
}
