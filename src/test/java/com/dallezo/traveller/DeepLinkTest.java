package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.utils.PrefUtils;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** A link the system hands to the app opens the screen its annotation names, with the link's parts as extras. */
    @Test
    public void eachKindOfLinkOpensItsScreen() throws Exception {
        Intent packages = open("tt://holidays.example/packages/goa-beach-escape");
        assertEquals(PackageDetailActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals("goa-beach-escape", packages.getStringExtra("arg_package_name"));

        Intent catalog = open("https://holidays.example/goa-packages");
        assertEquals(PackageListActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals("goa", catalog.getStringExtra("title"));

        Intent newTrip = open("https://holidays.example/requested_trips/new?destination=Goa");
        assertEquals(RequestCreationActivity.class.getName(), newTrip.getComponent().getClassName());
        assertEquals("Goa", newTrip.getStringExtra("destination"));

        Intent offers = open("http://holidayplanner.example/offers");
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());

        Intent quote = open("tt://tourplanner.example/requested_trips/101/quotes/1001");
        assertEquals(QuoteViewActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("1001", quote.getStringExtra("quote_detail"));
        assertEquals("101", quote.getStringExtra("trip_id"));
        // A package's quote link names no trip: the quote screen opens and says it found none.
        QuoteViewActivity packageQuote = AppStart.start(QuoteViewActivity.class, open("tt://tourplanner.example/goa/package/1001-goa-trip"));
        assertTrue(AppStart.texts(packageQuote.getWindow().getDecorView()).contains("Not found."));

        Intent blog = open("https://tripsite.example/blog/monsoon-in-goa");
        assertEquals(InAppBrowserActivity.class.getName(), blog.getComponent().getClassName());
    }

    /** A link to one of the user's trips, or to a during-trip event, is handled by the home screen's trips tab. */
    @Test
    public void homeLinksSelectTheTripsTab() throws Exception {
        Intent trip = open("tt://holidays.example/requested_trips/101-goa-family-trip");
        assertEquals(HomeActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("101-goa-family-trip", trip.getStringExtra("trip_path"));

        HomeActivity home = AppStart.start(HomeActivity.class, trip);
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewContainer)).getCurrentItem());

        Intent event = open("tt://links.example/local_content_uri?link=content%3A%2F%2Fcom.dallezo.traveller.database%2FLocal_Events%2FDURING_TRIP_1");
        assertEquals(HomeActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("DURING_TRIP_1", event.getStringExtra("id"));
        HomeActivity during = AppStart.start(HomeActivity.class, event);
        assertEquals(2, ((ViewPager) during.findViewById(R.id.viewContainer)).getCurrentItem());
    }

    /** A mailer's sign-in link, opened while the app runs, signs the user in, then opens the page it carries. */
    @Test
    public void magicLinkSignsInAndOpensItsPage() throws Exception {
        // A user with no trips yet, so the home screen's trip tab has nothing to load.
        while (AppStart.backend.store.list("requested_trips").remove(AppStart.backend.store.find("requested_trips", "user_id", "1"))) {
        }
        PrefUtils.setIntroViewed(context);
        HomeActivity home = (HomeActivity) AppStart.launch();

        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tt://links.example/handle_link_authentication"
                + "?token=link-asha-7f3c&new_page=" + Uri.encode("tt://tourplanner.example/") + "&trip_id=101&quote_id=1001")));
        AppStart.settle();

        Intent quote = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(QuoteViewActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("1001", quote.getStringExtra("quote_detail"));
        assertEquals("asha@example.com", PrefUtils.getUser(context).email);
    }

    /** A package link names its package but no id; the page it opens shows that package. */
    @Test
    public void packageLinkOpensThatPackage() throws Exception {
        Intent link = open("https://holidays.example/packages/goa-heritage-trail");
        PackageDetailActivity detail = AppStart.start(PackageDetailActivity.class, link);
        PackageScreens.scrollTo((RecyclerView) detail.findViewById(R.id.rv_package_details), "Goa Heritage Trail");
    }

    /** A sign-in link for another user, opened on a cold start, leaves that user signed in with their own session. */
    @Test
    public void linkForAnotherUserReplacesTheSignedInOne() throws Exception {
        LoginInfo info = new LoginInfo();
        info.user = new LoginInfo.User();
        info.user.email = "support@holidays.example";
        info.user.password = "admin123";
        PrefUtils.saveUser(context, NetworkService.getInstance().signIn(info).toBlocking().single().user);
        String firstSession = PrefUtils.getSessionCookie(context);
        JsonObject link = new JsonObject();
        link.addProperty("token", "link-asha-2b9d");
        link.addProperty("user_id", 1);
        AppStart.backend.store.list("login_links").add(link);

        Intent quote = open("tt://links.example/handle_link_authentication?token=link-asha-2b9d&new_page="
                + Uri.encode("tt://tourplanner.example/") + "&trip_id=101&quote_id=1001");

        assertEquals(QuoteViewActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("asha@example.com", PrefUtils.getUser(context).email);
        // The session the app keeps is one the backend holds for the second user.
        String token = PrefUtils.getSessionCookie(context).replace("_traveller_session=", "");
        assertEquals(1, AppStart.backend.store.find("sessions", "token", token).get("user_id").getAsInt());
        assertNotEquals(firstSession, PrefUtils.getSessionCookie(context));
    }

    /** Opens the link as the system would (the activity its VIEW intent resolves to) and returns the screen it starts. */
    private Intent open(String link) throws Exception {
        PrefUtils.setIntroViewed(context);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(context.getPackageName());
        String handler = context.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(HomeActivity.class.getName(), handler);
        HomeActivity home = AppStart.start(HomeActivity.class, view);
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertTrue("no screen opened for " + link, started != null);
        return started;
    }
}
