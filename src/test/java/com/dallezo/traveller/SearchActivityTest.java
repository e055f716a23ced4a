/*
 * Tests the search screen: opened from the home tab's search card, or launched directly. Results
 * are driven by setting the query text and letting background work settle. Robolectric records
 * started activities and results without running them, so the test launches SearchActivity itself
 * with the recorded intent and hands its result back to HomeActivity. A second launch with the
 * same intent then shows the recent searches that the first pick left behind.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dallezo.traveller.model.Destination;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** Search from the home tab, and the recent searches it keeps (J4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchActivityTest {

    /**
     * One backend serves both tests, so a search picked in one test can appear as recent in the
     * other.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The search card opens search; a typed name finds the destination, which opens and is remembered. */
    @Test
    public void searchFindsDestinationAndRemembersIt() throws Exception {
        HomeActivity home = DestinationDiscoveryTest.openHome();
        home.findViewById(R.id.card_search).performClick();
        // The card starts search for a result; the recorded intent is reused below to launch it.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchActivity search = AppStart.start(SearchActivity.class, started.intent);
        type(search, "mana");
        List<String> shown = AppStart.texts(search.findViewById(R.id.search_results_listview));
        // Row 0 is the group header, so Manali is at position 1, the row clicked next.
        assertEquals(Arrays.asList("Destination", "Manali"), shown);
        ListView results = (ListView) search.findViewById(R.id.search_results_listview);
        results.performItemClick(results.getChildAt(1), 1, 1);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(search).getResultCode());
        Intent result = Shadows.shadowOf(search).getResultIntent();
        // Robolectric doesn't deliver results on its own, so this hands search's result to home,
        // which then opens the destination detail.
        Shadows.shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        AppStart.settle();
        Intent detail = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DestinationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Manali", ((Destination) Parcels.unwrap(detail.getParcelableExtra("destination"))).name);

        SearchActivity again = AppStart.start(SearchActivity.class, started.intent);
        List<String> recent = AppStart.texts(again.findViewById(R.id.search_results_listview));
        // The groups come in the order their answers arrive.
        int row = recent.indexOf("Recent searches") + 1;
        // The list is passed as the failure message so a mismatch shows every row.
        assertEquals(recent.toString(), "Manali", recent.get(row));
        ListView remembered = (ListView) again.findViewById(R.id.search_results_listview);
        remembered.performItemClick(remembered.getChildAt(row), row, row);
        assertTrue(Parcels.unwrap(Shadows.shadowOf(again).getResultIntent().getParcelableExtra("ARG_SEARCH")) instanceof Destination);
    }

    /** A name that nothing matches leaves the list empty and shows the no-result view. */
    @Test
    public void unknownNameShowsNoResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // launchDirect opens search without coming from home.
        intent.putExtra("launchDirect", true);
        SearchActivity search = AppStart.start(SearchActivity.class, intent);

        type(search, "atlantis");

        assertEquals(0, ((ListView) search.findViewById(R.id.search_results_listview)).getCount());
        List<String> shown = AppStart.texts(search.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(search.getString(R.string.no_results)));
        assertFalse(shown.contains("Goa"));
    }

    /**
     * Setting the text fires the search; settle waits for its results before the caller reads the
     * list.
     */
    private static void type(SearchActivity search, String text) throws InterruptedException {
        ((AutoCompleteTextView) search.findViewById(R.id.search_item)).setText(text);
        AppStart.settle();
    }
}
