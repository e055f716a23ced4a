/*
 * Robolectric tests that drive the destination page against the backend that AppStart starts once
 * for the class and stops after it. A page is opened in one of two ways. open reads a destination
 * record from the backend's store, maps it with Gson and passes it as a Parcels-wrapped extra, so
 * the page starts with its data. link passes only the deep-link flag and an "<id>-<name>" string,
 * so the page must fetch the record itself. Tests read a screen by collecting every text under its
 * decor view. They follow a click with startNext, which takes the intent the page recorded and
 * starts that screen. The class runs on a screen 360dp wide and 1200dp tall.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.model.Destination;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** A destination's page with its packages, attractions, reviews and travel details, and the screens it opens (J4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class DestinationDetailActivityTest {

    /**
     * Runs once before any test in the class; open and the deep-link tests both read the store of
     * the backend started here.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    /**
     * Runs after the last test of the class, so the backend does not outlive it.
     */
    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The page shows the destination with its packages, attractions, reviews and how to reach it. */
    @Test
    public void showsDestinationWithItsSections() throws Exception {
        // The texts checked below name Goa and its packages, so id 11 must be the store's Goa
        // record.
        DestinationDetailActivity page = open(11);

        List<String> shown = AppStart.texts(page.getWindow().getDecorView());
        // containsAll checks only that each text is present, not its order; the message prints
        // every text found, so a failure shows what the page did render.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Goa", "Nov - Feb", "26 tour operators available",
                "Goa Beach Escape", "Goa Heritage Trail", "Basilica of Bom Jesus", "Neha S.",
                "The major Airport in Goa is Dabolim Airport (City: Vasco da Gama & Code: GOI ).")));
        // A package of another destination must not show, so the page lists only this
        // destination's packages.
        assertFalse(shown.contains("Manali Snow Holiday"));
    }

    /** "See all" opens every review, and a city's "more" opens its attractions. */
    @Test
    public void viewMoreOpensReviewsAndAttractions() throws Exception {
        DestinationDetailActivity page = open(11);

        // The click only records an intent in the activity's shadow; no screen exists until
        // startNext builds one from that intent.
        page.findViewById(R.id.btn_see_all).performClick();
        ViewMoreActivity reviews = startNext(page, ViewMoreActivity.class);
        List<String> all = AppStart.texts(reviews.getWindow().getDecorView());
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Neha S.", "Arjun M.")));

        // The lookup starts from the attractions fragment's view, so only a recycler_view inside
        // that fragment can match.
        RecyclerView cities = (RecyclerView) page.findViewById(R.id.attraction_fragment).findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the first card must already be bound here.
        View card = cities.findViewHolderForAdapterPosition(0).itemView;
        // The city header and attraction name are read before the click, so the next screen can be
        // checked for the same two strings.
        List<String> city = Arrays.asList(text(card, R.id.header_city_name), text(card, R.id.text_attraction_name));
        card.findViewById(R.id.button_more).performClick();
        ViewMoreActivity attractions = startNext(page, ViewMoreActivity.class);
        assertTrue(city.toString(), AppStart.texts(attractions.getWindow().getDecorView()).containsAll(city));
    }

    /** A tile of the attraction photos opens the gallery at that photo. */
    @Test
    public void photoTileOpensGallery() throws Exception {
        DestinationDetailActivity page = open(11);

        ((ViewGroup) page.findViewById(R.id.attractions_images_container)).getChildAt(1).performClick();
        ViewPhotosActivity photos = startNext(page, ViewPhotosActivity.class);

        assertEquals("2/2", ((android.widget.TextView) photos.findViewById(R.id.photo_counter)).getText().toString());
    }

    /** A link names the destination by "<id>-<name>"; it is fetched, and one without packages says so. */
    @Test
    public void linkLoadsDestinationById() throws Exception {
        // No Parcel extra is given, so the page has only "13-Jaipur" to go on and must load the
        // destination from the backend.
        DestinationDetailActivity page = AppStart.start(DestinationDetailActivity.class, link("13-Jaipur"));

        List<String> shown = AppStart.texts(page.getWindow().getDecorView());
        // The page shows the no-packages string where the package list would be, because the
        // Jaipur record has no packages.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Jaipur", "Oct - Mar",
                page.getString(R.string.packages_string_no_destination))));
    }

    /** A destination the backend does not know shows the retry view. */
    @Test
    public void unknownDestinationShowsRetry() throws Exception {
        // The store holds no record with id 99, so the page has no destination to show and makes
        // its retry button visible.
        DestinationDetailActivity page = AppStart.start(DestinationDetailActivity.class, link("99-Atlantis"));

        assertEquals(View.VISIBLE, page.findViewById(R.id.retry_button).getVisibility());
    }

    /**
     * Looks up the record by id in the backend store, passing the id as a string, and maps the
     * JSON to Destination with Gson. It then wraps the object with Parcels under the activity's
     * own extra key.
     */
    private static DestinationDetailActivity open(int id) throws InterruptedException {
        Destination destination = new Gson().fromJson(AppStart.backend.store.find("destinations", "id", String.valueOf(id)),
                Destination.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.destinationExtraKey, Parcels.wrap(destination));
        return AppStart.start(DestinationDetailActivity.class, intent);
    }

    /**
     * Reads the text of a TextView found by id inside the given view; the cast fails if that id
     * names another kind of view.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds the extras a deep link supplies: the flag and the id-and-name string, with no
     * destination object.
     */
    private static Intent link(String idAndName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DestinationDetailActivity.class);
        intent.putExtra("is_deep_link_flag", true);
        intent.putExtra("arg_dest_id_name", idAndName);
        return intent;
    }

    /**
     * Each call takes, and so consumes, the next intent the source activity recorded. Calls must
     * therefore follow the clicks in the same order. A wrong target class fails the assertion
     * before anything starts.
     */
    private static <T extends android.app.Activity> T startNext(android.app.Activity from, Class<T> screen)
            throws InterruptedException {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return AppStart.start(screen, intent);
    }
}
