/*
 * Tests the wishlist across the package list, the wishlist screen, the compare screen and the
 * wishlist tables in the content provider. Some tests tick hearts through the UI. Others seed rows
 * directly with UtilFunctions.updatePackageRecord or updateDestinationRecord and then open
 * WishlistActivity. Results are read back either from row texts on screen or through
 * WishlistPackageContract via wishedIds. The backend is started once for the class; no user is
 * signed in here.
 */
package com.dallezo.traveller;

import static com.dallezo.traveller.PackageScreens.follow;
import static com.dallezo.traveller.PackageScreens.packageList;
import static com.dallezo.traveller.PackageScreens.rowOf;
import static com.dallezo.traveller.PackageScreens.rowTexts;
import static com.dallezo.traveller.PackageScreens.tap;
import static com.dallezo.traveller.PackageScreens.textsOf;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.Package;
import com.dallezo.traveller.utils.UtilFunctions;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.TravellerContract;

@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

    /**
     * Shared by every test in the class and stopped only after the last one.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** Packages wishlisted from the list show in the wishlist, and two of them compare side by side. */
    @Test
    public void wishlistedPackagesShowAndCompareSideBySide() throws Exception {
        // packageList builds the list screen's intent from destination 11 and the name Goa.
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        RecyclerView packages = (RecyclerView) list.findViewById(R.id.package_list);
        rowOf(packages, "Goa Beach Escape").findViewById(R.id.wishlist_checkbox).performClick();
        rowOf(packages, "Goa Heritage Trail").findViewById(R.id.wishlist_checkbox).performClick();
        // Lets the work queued by the two heart taps finish before the wishlist is opened.
        AppStart.settle();

        list.findViewById(R.id.unread_notify_widget).performClick();
        // follow is given the list and the expected class and returns the wishlist screen the tap
        // led to.
        WishlistActivity wishlist = follow(list, WishlistActivity.class);
        RecyclerView wished = (RecyclerView) wishlist.findViewById(R.id.packages_list);
        // Rows appear in the order the packages were hearted.
        assertEquals(asList("Goa Beach Escape", "Goa Heritage Trail"), rowTexts(wished, R.id.package_name));

        // Heritage Trail is picked before Beach Escape, so the compare table should show Heritage
        // first. The bottom bar's label counts the picks, hence "Compare (2)".
        tap(rowOf(wished, "Goa Heritage Trail"), "Compare");
        tap(rowOf(wished, "Goa Beach Escape"), "Compare");
        tap(wishlist.findViewById(R.id.bottom_bar), "Compare (2)");
        ComparePackageActivity compare = follow(wishlist, ComparePackageActivity.class);

        // One column per package, in the order they were picked.
        List<String> table = AppStart.texts(compare.findViewById(R.id.compare_table));
        // indexOfSubList finds the two names side by side and in pick order within the flattened
        // table texts. Prices and hotels are checked the same way, row by row.
        assertTrue(table.toString(), Collections.indexOfSubList(table, asList("Goa Heritage Trail", "Goa Beach Escape")) >= 0);
        assertTrue(table.toString(), Collections.indexOfSubList(table, asList("₹ 27900 /person", "₹ 21500 /person")) >= 0);
        assertTrue(table.toString(), Collections.indexOfSubList(table, asList("Panjim Inn", "Casa Candolim")) >= 0);
    }

    /**
     * Hearting packages while the home screen is alive behind the list, then paused, wishes them:
     * the home's wishlist badge may show its tooltip and drop its listener without a crash.
     */
    @Test
    public void heartingWithHomeInTheBackStackWishesThePackages() throws Exception {
        // Granted before HomeActivity is set up, so the home screen starts with these permissions
        // already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        // The launcher intent starts HomeActivity as the app's entry point would.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // The controller is kept so the home screen can be paused and stopped later while the list
        // stays in front.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        AppStart.settle();
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        RecyclerView packages = (RecyclerView) list.findViewById(R.id.package_list);
        // RxJava hands a subscriber's crash to the thread's handler, which on a device ends the app.
        List<Throwable> crashes = new ArrayList<>();
        // The thread's own handler is saved and restored in finally, so later tests are not left
        // with the collecting handler.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Any crash handed to this thread is recorded instead of ending the run, and the assertion
        // below then shows it.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            rowOf(packages, "Goa Beach Escape").findViewById(R.id.wishlist_checkbox).performClick();
            AppStart.settle();
            // The second heart comes after home is paused and stopped, which is the case the test
            // is about.
            home.pause().stop();
            rowOf(packages, "Goa Heritage Trail").findViewById(R.id.wishlist_checkbox).performClick();
            AppStart.settle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }

        // An empty list means no subscriber crash reached the thread's handler during either tap.
        assertEquals(Collections.emptyList(), crashes);
        // Both packages are stored, in the order they were hearted.
        assertEquals(asList("goa-beach-escape", "goa-heritage-trail"), wishedIds());
    }

    /** Unticking a package on the list takes it off the wishlist table. */
    @Test
    public void untickingRemovesThePackage() throws Exception {
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        CheckBox wish = (CheckBox) rowOf((RecyclerView) list.findViewById(R.id.package_list), "Goa Beach Escape")
                .findViewById(R.id.wishlist_checkbox);
        // No settle follows the click, so the row must be written to the table within the click
        // itself.
        wish.performClick();
        assertEquals(asList("goa-beach-escape"), wishedIds());

        // A second click on the same checkbox unticks it and deletes the row.
        wish.performClick();

        assertEquals(Collections.emptyList(), wishedIds());
    }

    /** The wishlist groups packages by destination, the most recently wished destination first. */
    @Test
    public void packagesGroupUnderTheirDestination() throws Exception {
        // Wished in the order Goa, Manali, Goa. The last destination wished is Goa, so the Goa
        // group comes first and holds both Goa packages, and Manali follows.
        wish("goa-beach-escape", "Goa Beach Escape", "Goa");
        wish("manali-snow-holiday", "Manali Snow Holiday", "Manali");
        wish("goa-heritage-trail", "Goa Heritage Trail", "Goa");

        WishlistActivity wishlist = AppStart.start(WishlistActivity.class, packageTab());

        assertEquals(asList("Goa Beach Escape", "Goa Heritage Trail", "Manali Snow Holiday"),
                rowTexts((RecyclerView) wishlist.findViewById(R.id.packages_list), R.id.package_name));
    }

    /** A removed package stays in the table until the screen stops, so undo can bring it back. */
    @Test
    public void removedPackageLeavesTheTableWhenTheScreenStops() throws Exception {
        wish("goa-beach-escape", "Goa Beach Escape", "Goa");
        wish("goa-heritage-trail", "Goa Heritage Trail", "Goa");
        // Built through a controller rather than AppStart.start so the test can pause and stop
        // this screen itself.
        ActivityController<WishlistActivity> controller = Robolectric.buildActivity(WishlistActivity.class, packageTab()).setup();
        AppStart.settle();
        RecyclerView wished = (RecyclerView) controller.get().findViewById(R.id.packages_list);

        rowOf(wished, "Goa Beach Escape").findViewById(R.id.button_remove_package).performClick();
        AppStart.settle();
        // The undo action is found by its text anywhere in the window's views.
        tap(controller.get().getWindow().getDecorView(), "UNDO");
        assertEquals(asList("Goa Beach Escape", "Goa Heritage Trail"), rowTexts(wished, R.id.package_name));

        // Removed again, this time with no undo.
        rowOf(wished, "Goa Beach Escape").findViewById(R.id.button_remove_package).performClick();
        AppStart.settle();
        assertEquals(asList("Goa Heritage Trail"), rowTexts(wished, R.id.package_name));
        // The row is gone from the screen but both packages are still in the table, so an undo
        // could still restore it.
        assertEquals(2, wishedIds().size());

        // Stopping the screen is what finally deletes the removed package.
        controller.pause().stop();
        AppStart.settle();
        assertEquals(asList("goa-heritage-trail"), wishedIds());
    }

    /** A comparison needs two packages and takes three at most. */
    @Test
    public void compareTakesTwoToThreePackages() throws Exception {
        // Four packages are wished, one more than a comparison takes.
        wish("goa-beach-escape", "Goa Beach Escape", "Goa");
        wish("goa-heritage-trail", "Goa Heritage Trail", "Goa");
        wish("goa-spice-trail", "Goa Spice Trail", "Goa");
        wish("manali-snow-holiday", "Manali Snow Holiday", "Manali");
        WishlistActivity wishlist = AppStart.start(WishlistActivity.class, packageTab());
        RecyclerView wished = (RecyclerView) wishlist.findViewById(R.id.packages_list);

        tap(rowOf(wished, "Goa Beach Escape"), "Compare");
        // With one pick, the compare button only shows a toast and starts no activity.
        tap(wishlist.findViewById(R.id.bottom_bar), "Compare (1)");
        assertEquals("Select at least 2 packages to compare", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(wishlist).getNextStartedActivity());

        tap(rowOf(wished, "Goa Heritage Trail"), "Compare");
        tap(rowOf(wished, "Goa Spice Trail"), "Compare");
        // This is the fourth pick. It is refused with a toast, its checkbox is left unticked and
        // the count stays at 3.
        tap(rowOf(wished, "Manali Snow Holiday"), "Compare");
        assertEquals("You can compare up to 3 packages at a time", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) rowOf(wished, "Manali Snow Holiday").findViewById(R.id.checkbox_compare)).isChecked());
        assertEquals(asList("Compare (3)"), textsOf(wishlist.findViewById(R.id.bottom_bar), R.id.button_compare_packages));
    }

    /** A wishlisted destination shows on the destinations tab, where the wishlist opens. */
    @Test
    public void wishlistedDestinationShowsOnItsTab() throws Exception {
        // A minimal destination parsed from JSON, as the app's models are.
        Destination goa = new Gson().fromJson("{\"id\": 11, \"name\": \"Goa\", \"min_budget\": 18000}", Destination.class);
        // Passing true adds the destination to the wishlist table.
        UtilFunctions.updateDestinationRecord(context(), true, goa);

        // Without the packages-tab flag the screen opens on page 0, which is expected to be the
        // destinations tab.
        WishlistActivity wishlist = AppStart.start(WishlistActivity.class, new Intent(context(), WishlistActivity.class));

        assertEquals(0, ((android.support.v4.view.ViewPager) wishlist.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(asList("Goa"), rowTexts((RecyclerView) wishlist.findViewById(R.id.recycler_view), R.id.destination_title));
    }

    /** The wishlist on its packages tab, as the package screens open it. */
    private static Intent packageTab() {
        Intent intent = new Intent(context(), WishlistActivity.class);
        // This flag makes the wishlist open on its packages tab.
        intent.putExtra("arg_open_package", true);
        return intent;
    }

    /** Wishes a package as the package screens store it. */
    private static void wish(String id, String name, String destinationName) {
        // Both id and set_url take the given id, and the other fields are fixed. Only the id, the
        // name and the destination differ between wished packages.
        Package pkg = new Gson().fromJson("{\"id\": \"" + id + "\", \"set_url\": \"" + id + "\", \"name\": \"" + name + "\", \"days\": 4, \"nights\": 3,"
                + " \"price_total\": 20000, \"currency\": \"INR\"}", Package.class);
        // The destination name is stored with the package and is what the wishlist groups by.
        UtilFunctions.updatePackageRecord(context(), true, pkg, destinationName);
    }

    private static List<String> wishedIds() {
        Uri uri = TravellerContract.WishlistPackageContract.CONTENT_URI;
        List<String> ids = new java.util.ArrayList<>();
        // Only the id column is read, sorted by _id; the assertions expect that to be the order
        // the packages were wished. Try-with-resources closes the cursor.
        try (Cursor cursor = context().getContentResolver().query(uri, new String[]{"id"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    private static Context context() {
        // The application of the running test, which Robolectric makes new for each test.
        return RuntimeEnvironment.getApplication();
    }
}
