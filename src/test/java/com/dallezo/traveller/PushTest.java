/*
 * Checks how the app turns push messages into notifications, inbox rows, unread counts and the
 * screens those notifications open, and how new tokens reach the backend, under Robolectric.
 * deliver hands a Bundle to a freshly created FCMMessageListenerService as a RemoteMessage, runs
 * the work it enqueued through the EnqueuedWork shadow, then settles. Results are read from the
 * NotificationManager shadow, the notifications content provider, default preferences, and the
 * intents saved inside each PendingIntent. onlyNotification requires exactly one posted
 * notification, which is why opened cancels all of them before each delivery. The token tests go
 * the other way: a token callback schedules a sync service start that syncedDevice runs by hand,
 * then the backend's devices are searched for the token.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.push.FCMInstanceIDListenerService;
import com.dallezo.traveller.push.FCMMessageListenerService;
import com.dallezo.traveller.push.NotificationsReceiver;
import com.dallezo.traveller.service.EnqueuedWork;
import com.dallezo.traveller.service.TTNotificationService;
import com.dallezo.traveller.service.TTSyncService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.TravellerContract;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnqueuedWork.class)
public class PushTest {

    /**
     * The application context, shared by the helpers for providers, preferences and system
     * services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        // One backend for the whole class; the token tests read its devices.
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** The device grants the manifest's install-time permissions. */
    @Before
    public void grantPermissions() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** A server push about a new quote shows a notification that opens that quote, over home. */
    @Test
    public void quotePushOpensItsQuote() throws Exception {
        // A quote push with persist false.
        deliver(quotePush(false));

        Notification notification = onlyNotification();
        assertEquals("Vikram sent you a quote for Goa", Shadows.shadowOf(notification).getContentText());
        // The notification opens a stack of intents: home first, then the quote, so leaving the
        // quote returns to home.
        Intent[] opened = Shadows.shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), opened[0].getComponent().getClassName());
        Intent quote = opened[1];
        assertEquals(QuoteViewActivity.class.getName(), quote.getComponent().getClassName());
        // Both ids travel as string extras.
        assertEquals("1001", quote.getStringExtra("quote_id"));
        assertEquals("101", quote.getStringExtra("trip_id"));
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals("a push without persist is not kept", 0, cursor.getCount());
        }

        // A push about the trip's other quote arrives; the first notification still opens its own quote.
        Bundle other = quotePush(false);
        // Same trip, the other quote 1002, under notification id 7002.
        other.putString("data", "{\"id\": 7002, \"nsc\": \"quote_added\", \"extra_info\": {\"trip_id\": 101, \"quote_id\": 1002}}");
        deliver(other);
        // The first notification's saved intents are read again after the second delivery and
        // still carry 1001.
        assertEquals("1001", Shadows.shadowOf(notification.contentIntent).getSavedIntents()[1].getStringExtra("quote_id"));
    }

    /** One flagged persist lands in the inbox and raises the unread count; dismissing it clears its stack. */
    @Test
    public void persistedPushLandsInInbox() throws Exception {
        // Persist true stores the push in the inbox.
        deliver(quotePush(true));

        // The stored row keeps the message from nm, the category from nsc, and is_unread set to 1.
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI,
                new String[]{"message", "nsc", "is_unread"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Vikram sent you a quote for Goa", cursor.getString(0));
            assertEquals("quote_added", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        }
        // The count defaults to 0, so 1 means this one push raised it.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("key_notif_count", 0));

        Notification notification = onlyNotification();
        // Dismissing sends the notification's tag to NotificationsReceiver.
        Intent dismissed = Shadows.shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationsReceiver.class.getName(), dismissed.getComponent().getClassName());
        String tag = dismissed.getStringExtra("arg_noti_tag");
        // The tag keys the page events the application holds for that notification; they exist
        // before dismissal and are gone after the receiver runs.
        assertFalse(TravellerApplication.getInstance().getPageEvents(tag).isEmpty());
        new NotificationsReceiver().onReceive(context, dismissed);
        assertTrue(TravellerApplication.getInstance().getPageEvents(tag).isEmpty());
    }

    /** A CleverTap campaign is shown with its link, and kept in the inbox with the link in the app's scheme. */
    @Test
    public void campaignPushKeepsItsLinkInTheAppScheme() throws Exception {
        // A campaign payload: wzrk_pn marks it, nt is the title, nm the message, wzrk_dl the link.
        Bundle data = new Bundle();
        data.putString("wzrk_pn", "true");
        data.putString("nt", "Monsoon offer");
        data.putString("nm", "Flat 10% off Goa packages");
        data.putString("wzrk_dl", "https://holidayplanner.example/offers");
        data.putString("persist", "true");
        deliver(data);

        // The shown notification opens the https link unchanged.
        Intent opened = Shadows.shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals("https://holidayplanner.example/offers", opened.getDataString());
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI,
                new String[]{"nt", "wzrk_dl"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Monsoon offer", cursor.getString(0));
            // The inbox copy keeps host and path but stores the link under the tt scheme.
            assertEquals("tt://holidayplanner.example/offers", cursor.getString(1));
        }
    }

    /** Each kind of server push opens its own screen; the agent's call button dials the agent. */
    @Test
    public void eachCategoryOpensItsScreen() throws Exception {
        // A sender fragment reused inside several payloads.
        String user = "\"user_info\": {\"id\": 2, \"first_name\": \"Vikram\"}";
        // Each opened call cancels earlier notifications first, so every category is checked as
        // the only one posted.
        Intent invoice = opened(push("invoice_added", "\"trip_id\": 101, \"quote_id\": 1001, " + user
                + ", \"actionable_data\": {\"invoice_id\": 3001}"));
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // InvoiceActivity gets the invoice id as a string.
        assertEquals("3001", invoice.getStringExtra("invoice_id"));

        Intent vouchers = opened(push("invoice_vouchers_updated", "\"trip_id\": 101, " + user
                + ", \"actionable_data\": {\"invoice_id\": 3001}"));
        assertEquals(VouchersActivity.class.getName(), vouchers.getComponent().getClassName());
        // VouchersActivity gets it as an int; the default 0 means a missing extra fails the check.
        assertEquals(3001, vouchers.getIntExtra("invoice_id", 0));

        Intent upcoming = opened(push("upcoming_trip", "\"trip_id\": 101"));
        assertEquals(HomeActivity.class.getName(), upcoming.getComponent().getClassName());
        // The upcoming-trip push opens home at tab index 2 with the trip id.
        assertEquals(2, upcoming.getIntExtra("selected_index", -1));
        assertEquals(101, upcoming.getIntExtra("trip_id", -1));

        Intent callback = opened(push("ops_call_not_picked_by_traveller", "\"trip_id\": 101, \"lead_owner_phone\": \"+91 832 241 1100\""));
        assertEquals(CallbackRequestActivity.class.getName(), callback.getComponent().getClassName());
        Notification shown = onlyNotification();
        assertEquals("Call Us", shown.actions[0].title.toString());
        // Runs the Call Us action by passing its saved broadcast intent to a new receiver
        // directly.
        new NotificationsReceiver().onReceive(context, Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        // The dial screen is started from the application context, so it is read from the
        // application's shadow.
        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The agent's number is copied into the tel: URI as given, spaces included.
        assertEquals("tel:+91 832 241 1100", dial.getDataString());

        Bundle linked = push("quote_updated", "\"trip_id\": 101, \"quote_id\": 1001");
        // A wzrk_dl on a server push replaces the category's screen with the link.
        linked.putString("wzrk_dl", "https://tourplanner.example/requested_trips/101/quotes/1001");
        Intent link = opened(linked);
        // The link is rewritten to the tt scheme, which the manifest resolves to HomeActivity.
        assertEquals("tt://tourplanner.example/requested_trips/101/quotes/1001", link.getDataString());
        assertEquals(HomeActivity.class.getName(),
                context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    /** An agent's chat comment, while its quote is not on screen, shows with a Reply that opens the chat. */
    @Test
    public void agentCommentShowsWithReply() throws Exception {
        Comment comment = new Comment();
        comment.comment = "The sea-view room is held for you.";
        comment.tripId = 101;
        comment.commentableId = 1001;
        // No activity is open, so the comment's quote is not on screen and a notification is
        // queued.
        TTNotificationService.showCommentNotification(context, comment);
        // Runs the queued notification work synchronously.
        EnqueuedWork.run();

        Notification shown = onlyNotification();
        assertEquals("The sea-view room is held for you.", Shadows.shadowOf(shown).getContentText());
        assertEquals("Reply", shown.actions[0].title.toString());
        // Reply opens the quote view for the comment's commentableId, passed as a string.
        Intent reply = Shadows.shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(QuoteViewActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("1001", reply.getStringExtra("quote_id"));
    }

    /** A new token reaches the backend, with the device's CleverTap id, through the token sync job. */
    @Test
    public void newTokenIsRegisteredWithTheBackend() throws Exception {
        // A fresh service gets the new token directly.
        Robolectric.buildService(FCMMessageListenerService.class).create().get().onNewToken("fcm-token-1");
        JsonObject device = syncedDevice("fcm-token-1");
        assertNotNull("the backend has the token", device);
        // The CleverTap id sent with the token starts with two underscores.
        assertTrue(device.get("clevertap_id").getAsString().startsWith("__"));
    }

    /** The older token-refresh callback has its own copy of that path. */
    @Test
    public void refreshedTokenIsRegisteredWithTheBackend() throws Exception {
        // Set first, because onTokenRefresh takes no argument and must obtain the current token
        // itself.
        FirebaseInstanceId.getInstance().issue("fcm-token-2");
        Robolectric.buildService(FCMInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertNotNull("the backend has the token", syncedDevice("fcm-token-2"));
    }

    /** Runs the token sync job the token callback scheduled; the device the backend then holds for the token. */
    private JsonObject syncedDevice(String token) throws InterruptedException {
        // Settles so the callback's scheduling happens; the next started service is then the sync
        // job's intent.
        AppStart.settle();
        Intent job = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the token sync job was scheduled", job);
        // Runs the job once; settling again lets its registration request reach the backend.
        Robolectric.buildService(TTSyncService.class, job).create().startCommand(0, 1);
        AppStart.settle();

        JsonObject device = null;
        // Scans every stored device; a later match replaces an earlier one, and none gives null.
        for (JsonElement item : AppStart.backend.store.list("devices")) {
            if (token.equals(item.getAsJsonObject().get("gcm_id").getAsString())) {
                device = item.getAsJsonObject();
            }
        }
        return device;
    }

    private void deliver(Bundle data) throws InterruptedException {
        // Each delivery builds a fresh service and wraps the Bundle as a RemoteMessage.
        Robolectric.buildService(FCMMessageListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Runs the work the message enqueued before any checks.
        EnqueuedWork.run();
        // A CleverTap push is stored in the inbox off the main thread.
        AppStart.settle();
    }

    private static Bundle push(String category, String extraInfo) {
        Bundle data = new Bundle();
        data.putString("nm", "Update on your Goa trip");
        // extraInfo is raw JSON placed inside extra_info's braces, e.g. "\"trip_id\": 101" gives
        // {"nsc": "...", "extra_info": {"trip_id": 101}}.
        data.putString("data", "{\"nsc\": \"" + category + "\", \"extra_info\": {" + extraInfo + "}}");
        return data;
    }

    /** The screen this push's notification opens: the last of its intents. */
    private Intent opened(Bundle push) throws InterruptedException {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        deliver(push);
        Notification notification = onlyNotification();
        Intent[] intents = Shadows.shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the target screen; any before it form the back stack.
        return intents[intents.length - 1];
    }

    private static Bundle quotePush(boolean persist) {
        Bundle data = new Bundle();
        data.putString("nm", "Vikram sent you a quote for Goa");
        // persist travels as the string "true" or "false".
        data.putString("persist", String.valueOf(persist));
        data.putString("data", "{\"id\": 7001, \"nsc\": \"quote_added\", \"created_at\": \"2018-06-05T09:30:00+0000\","
                + " \"extra_info\": {\"trip_id\": 101, \"quote_id\": 1001}}");
        return data;
    }

    private Notification onlyNotification() {
        List<Notification> all = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Fails unless exactly one notification is posted.
        assertEquals(1, all.size());
        return all.get(0);
    }
}
