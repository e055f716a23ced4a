/*
 * Robolectric tests that follow the home screen's browse tab into destination catalogues, and from
 * a catalogue into a destination, the request form and a phone call. openHome marks the intro as
 * seen and launches the app, so the home screen opens without the tour. fragment finds a fragment
 * by type in a FragmentManager, and find finds a view by type in a view tree. Both are static and
 * visible in the package. After each click the test reads the intent the activity recorded and,
 * where needed, starts that screen through AppStart.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallezo.traveller.ui.DestinationFragment;
import com.dallezo.traveller.ui.DestinationsBrowseFragment;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.view.CategoryListGroupView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/** The home screen's browse tab (J1) and the destination catalogue (J4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DestinationDiscoveryTest {

    /**
     * Runs once before any test; the catalogue and the browse tab both list what this backend's
     * store holds.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    /**
     * Runs after the last test of the class to shut the backend down.
     */
    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The home tab shows the showcase cards; its second page lists the backend's destinations. */
    @Test
    public void homeTabShowsCardsAndAllDestinations() throws Exception {
        // The browse fragment is found among the activity's own fragments; the showcase cards sit
        // one level deeper, in its child fragment manager.
        HomeActivity home = openHome();
        DestinationsBrowseFragment browse = fragment(home.getSupportFragmentManager(), DestinationsBrowseFragment.class);

        List<String> cards = AppStart.texts(fragment(browse.getChildFragmentManager(), HomePageFragment.class).getView());
        assertTrue(cards.toString(), cards.containsAll(java.util.Arrays.asList(
                "Trending destinations", "Goa", "Manali", "Honeymoon", "Family", "Weekend getaways", "Jaipur")));

        ((ViewPager) browse.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // settle runs after the pager is turned, so the second page's fragment is attached before
        // its texts are read.
        AppStart.settle();

        List<String> all = AppStart.texts(fragment(browse.getChildFragmentManager(), DestinationFragment.class).getView());
        // The price is matched as rendered, with the rupee sign, thousands comma and "/person"
        // suffix, so a change in its format fails this check.
        assertTrue(all.toString(), all.containsAll(java.util.Arrays.asList("Goa", "₹18,000/person", "Manali", "Jaipur")));
    }

    /**
     * A category tile opens the catalogue of that category's destinations; a row opens the
     * destination, Plan the request form, Call dials the config's helpline.
     */
    @Test
    public void categoryTileOpensItsCatalogue() throws Exception {
        // The helpline is written into the backend's config before the home screen launches, so
        // the dial intent at the end can be matched against this exact value.
        AppStart.backend.store.object("config").addProperty("help_line_number", "+1 555 0123");
        HomeActivity home = openHome();
        RecyclerView tiles = (RecyclerView) find(home.getWindow().getDecorView(), CategoryListGroupView.class)
                .findViewById(R.id.recyclerView);
        // The heading checked below is "Honeymoon", so the first tile must be that category.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(DestinationCatalogActivity.class.getName(), intent.getComponent().getClassName());

        DestinationCatalogActivity catalogue = AppStart.start(DestinationCatalogActivity.class, intent);

        List<String> shown = AppStart.texts(catalogue.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Honeymoon", "Goa", "Manali")));
        // Jaipur must be absent, which shows the catalogue keeps only that category's destinations
        // rather than all of them.
        assertFalse(shown.toString(), shown.contains("Jaipur"));

        RecyclerView list = (RecyclerView) catalogue.findViewById(R.id.recycler_view);
        // The click goes to the content layout inside the row at position 1, not to the row's item
        // view.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.destination_content_layout).performClick();
        Intent detail = Shadows.shadowOf(catalogue).getNextStartedActivity();
        assertEquals(DestinationDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The Plan button is found by its label text inside the bottom options layout and pressed
        // with PackageDetailTest's touch helper.
        PackageDetailTest.touch(catalogue, PackageScreens.find(catalogue.findViewById(R.id.bottomOptionsLayout), catalogue.getString(R.string.plan_holiday)));
        assertEquals(RequestCreationActivity.class.getName(), Shadows.shadowOf(catalogue).getNextStartedActivity().getComponent().getClassName());
        PackageDetailTest.touch(catalogue, catalogue.findViewById(R.id.infoButton));
        // Each getNextStartedActivity call removes one recorded intent, so the request form's
        // intent must be read before the call button's.
        Intent dial = Shadows.shadowOf(catalogue).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The configured number reaches the tel: URI unchanged, spaces included.
        assertEquals("tel:+1 555 0123", dial.getDataString());
    }

    /** A card's "View all" is a link that the app's own handler opens as the catalogue of every destination. */
    @Test
    public void viewAllOpensTheWholeCatalogue() throws Exception {
        HomeActivity home = openHome();
        PackageScreens.tap(home.getWindow().getDecorView(), "View all");
        Intent link = Shadows.shadowOf(home).getNextStartedActivity();
        // The recorded intent is resolved through the package manager the way the system would
        // resolve it, and it must pick HomeActivity.
        String handler = home.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(HomeActivity.class.getName(), handler);

        // The home screen started with the link then starts the catalogue, which the next line
        // takes and opens.
        HomeActivity linked = AppStart.start(HomeActivity.class, link);
        DestinationCatalogActivity catalogue = PackageScreens.follow(linked, DestinationCatalogActivity.class);

        List<String> shown = AppStart.texts(catalogue.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Trending destinations", "Goa", "Manali", "Jaipur")));
    }

    /** A catalogue that nothing matches shows the no-result view. */
    @Test
    public void emptyCatalogueShowsNoResults() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationCatalogActivity.class);
        intent.putExtra("position_tag", 4);
        intent.putExtra("heading_view", "Deserts");
        // Category id 99 matches no destination, so the catalogue has nothing to list.
        intent.putExtra("id_tag", 99);

        DestinationCatalogActivity catalogue = AppStart.start(DestinationCatalogActivity.class, intent);

        // The empty state is matched through the string resource, so its wording can change
        // without breaking the test.
        assertTrue(AppStart.texts(catalogue.getWindow().getDecorView()).contains(catalogue.getString(R.string.no_results)));
    }

    /**
     * Setting the intro flag first makes launch open home without the how-it-works tour; the cast
     * holds only while the launcher activity is HomeActivity.
     */
    static HomeActivity openHome() throws InterruptedException {
        PrefUtils.setIntroViewed(RuntimeEnvironment.getApplication());
        return (HomeActivity) AppStart.launch();
    }

    /**
     * Returns the first fragment of the type that the manager currently holds. If none is attached
     * it throws AssertionError with the type's name.
     */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /**
     * Depth-first search: the view itself is checked first, then each child in turn, so the first
     * match in layout order is returned; it returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
