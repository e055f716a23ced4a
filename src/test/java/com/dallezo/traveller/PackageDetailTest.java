package com.dallezo.traveller;

import static com.dallezo.traveller.PackageScreens.follow;
import static com.dallezo.traveller.PackageScreens.packageList;
import static com.dallezo.traveller.PackageScreens.scrollTo;
import static com.dallezo.traveller.PackageScreens.tap;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dallezo.traveller.utils.UtilFunctions;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** A package picked from the list opens with its days, and a day and a hotel open in turn. */
    @Test
    public void packageOpensWithItsItineraryAndHotels() throws Exception {
        PackageListActivity list = AppStart.start(PackageListActivity.class, packageList(11, "Goa"));
        tap(list.findViewById(R.id.package_list), "Goa Beach Escape");
        PackageDetailActivity detail = follow(list, PackageDetailActivity.class);
        RecyclerView content = (RecyclerView) detail.findViewById(R.id.rv_package_details);
        scrollTo(content, "Goa Beach Escape");

        scrollTo(content, "Day 1: Arrival in Goa");
        tap(content, "Day 2: Panaji and Old Goa");
        PackageItineraryActivity itinerary = follow(detail, PackageItineraryActivity.class);
        assertTrue(AppStart.texts(itinerary.getWindow().getDecorView()).contains("Panaji and Old Goa"));
        assertEquals("Day 1", label(itinerary, R.id.trip_day_previous));
        assertEquals("Day 3", label(itinerary, R.id.trip_day_next));

        scrollTo(content, "Casa Candolim");
        tap(content, "Casa Candolim");
        HotelDetailActivity hotel = follow(detail, HotelDetailActivity.class);
        View overview = scrollTo((RecyclerView) hotel.findViewById(R.id.rv_package_details),
                "A garden resort with a pool, five minutes from Candolim beach.");
        assertEquals(View.VISIBLE, overview.getVisibility());
    }

    /**
     * The band atop a package's page and a hotel's, tapped where it shows below the toolbar, opens
     * the gallery of their own photos; a photo tapped opens the viewer at that photo.
     */
    @Test
    public void galleryBandOpensThePhotos() throws Exception {
        PackageDetailActivity detail = AppStart.start(PackageDetailActivity.class, detail("goa-beach-escape"));
        touch(detail, detail.findViewById(R.id.action_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        RecyclerView content = (RecyclerView) detail.findViewById(R.id.rv_package_details);
        assertEquals("2/3", openPhoto(detail, 1));
        // Back closes the gallery and Request quote shows again, as after the close button.
        pullOpensTheGallery(detail);
        detail.onBackPressed();
        AppStart.settle();
        assertFalse(detail.findViewById(R.id.iv_cancel).isShown());
        assertTrue(detail.findViewById(R.id.list_sticky_button).isShown());

        content.scrollToPosition(0);
        AppStart.settle();
        scrollTo(content, "Casa Candolim");
        tap(content, "Casa Candolim");
        HotelDetailActivity hotel = follow(detail, HotelDetailActivity.class);
        assertEquals("1/2", openPhoto(hotel, 0));
        pullOpensTheGallery(hotel);
    }

    /** At the page's top, a pull of 40 dp springs back and one of 90 dp opens the gallery. */
    private static void pullOpensTheGallery(Activity page) throws Exception {
        View band = ((RecyclerView) page.findViewById(R.id.rv_package_details)).findViewHolderForAdapterPosition(0).itemView;
        int[] at = new int[2];
        band.getLocationInWindow(at);
        float x = at[0] + band.getWidth() / 2f;
        float y = at[1] + band.getHeight() / 2f;
        for (int dp : new int[] {40, 90}) {
            float to = y + UtilFunctions.dpToPx(page, dp);
            float[] ys = {y, y + 10, to, to};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < actions.length; i++) {
                MotionEvent event = MotionEvent.obtain(0, 0, actions[i], x, ys[i], 0);
                page.getWindow().getDecorView().dispatchTouchEvent(event);
                event.recycle();
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            AppStart.settle();
            assertEquals(0, page.findViewById(R.id.empty_view).getHeight());
            assertEquals(dp > 80, page.findViewById(R.id.iv_cancel).isShown());
        }
    }

    /**
     * Touches the page's gallery band, then its photo at position, and gives the viewer's counter;
     * the gallery's close button shows only while the gallery is open.
     */
    private static String openPhoto(Activity page, int position) throws Exception {
        RecyclerView content = (RecyclerView) page.findViewById(R.id.rv_package_details);
        View band = content.findViewHolderForAdapterPosition(0).itemView;
        View close = page.findViewById(R.id.iv_cancel);
        assertFalse(close.isShown());
        touch(page, band);
        assertTrue(close.isShown());
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.rv_images);
        View photo = photos.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_view);
        touch(page, photo);
        ViewPhotosActivity gallery = follow(page, ViewPhotosActivity.class);
        touch(page, close);
        assertFalse(close.isShown());
        return ((TextView) gallery.findViewById(R.id.photo_counter)).getText().toString();
    }

    /** A finger's tap at the view's middle, dispatched to the whole screen. */
    static void touch(Activity page, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            page.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.settle();
    }

    /** Paging through the days moves the previous and next labels; the last day has no next. */
    @Test
    public void itineraryLabelsFollowTheShownDay() throws Exception {
        PackageDetailActivity detail = AppStart.start(PackageDetailActivity.class, detail("goa-beach-escape"));
        RecyclerView content = (RecyclerView) detail.findViewById(R.id.rv_package_details);
        scrollTo(content, "View day-wise itinerary");
        tap(content, "View day-wise itinerary");
        PackageItineraryActivity itinerary = follow(detail, PackageItineraryActivity.class);
        assertEquals(View.GONE, itinerary.findViewById(R.id.trip_day_previous).getVisibility());

        for (int day = 2; day <= 4; day++) {
            itinerary.findViewById(R.id.trip_day_next).performClick();
            AppStart.settle();
        }

        assertEquals("Day 3", label(itinerary, R.id.trip_day_previous));
        assertEquals(View.GONE, itinerary.findViewById(R.id.trip_day_next).getVisibility());
    }

    /** "View all FAQs" opens every question of the package on a page of its own. */
    @Test
    public void faqsOpenOnTheirOwnPage() throws Exception {
        PackageDetailActivity detail = AppStart.start(PackageDetailActivity.class, detail("goa-beach-escape"));
        RecyclerView content = (RecyclerView) detail.findViewById(R.id.rv_package_details);
        scrollTo(content, "View all FAQs");
        tap(content, "View all FAQs");

        ViewActivity faqs = follow(detail, ViewActivity.class);

        List<String> texts = AppStart.texts(faqs.getWindow().getDecorView());
        assertTrue(texts.containsAll(asList("FAQs for Goa Beach Escape", "Are flights included?", "Can we add a night?")));
    }

    /** A package the backend does not know leaves the page with its retry button, not a crash. */
    @Test
    public void unknownPackageOffersRetry() throws Exception {
        PackageDetailActivity detail = AppStart.start(PackageDetailActivity.class, detail("no-such-package"));

        assertEquals(View.VISIBLE, detail.findViewById(R.id.error_container).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.loading_view).getVisibility());
    }

    /** A package page as the list and the wishlist open it. */
    private static Intent detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class);
        intent.putExtra("arg_package_name", id);
        intent.putExtra("id", id);
        return intent;
    }

    private static String label(PackageItineraryActivity itinerary, int id) {
        TextView view = (TextView) itinerary.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
