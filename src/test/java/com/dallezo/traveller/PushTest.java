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
import com.dallezo.traveller.push.FCMMessageListenerService;
import com.dallezo.traveller.push.NotificationsReceiver;
import com.dallezo.traveller.service.EnqueuedWork;
import com.dallezo.traveller.service.TTSyncService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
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

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /** A server push about a new quote shows a notification that opens that quote, over home. */
    @Test
    public void quotePushOpensItsQuote() throws Exception {
        deliver(quotePush(false));

        Notification notification = onlyNotification();
        assertEquals("Vikram sent you a quote for Goa", Shadows.shadowOf(notification).getContentText());
        Intent[] opened = Shadows.shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), opened[0].getComponent().getClassName());
        Intent quote = opened[1];
        assertEquals(QuoteViewActivity.class.getName(), quote.getComponent().getClassName());
        assertEquals("1001", quote.getStringExtra("quote_id"));
        assertEquals("101", quote.getStringExtra("trip_id"));
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI, null, null, null, null)) {
            assertEquals("a push without persist is not kept", 0, cursor.getCount());
        }
    }

    /** One flagged persist lands in the inbox and raises the unread count; dismissing it clears its stack. */
    @Test
    public void persistedPushLandsInInbox() throws Exception {
        deliver(quotePush(true));

        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI,
                new String[]{"message", "nsc", "is_unread"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Vikram sent you a quote for Goa", cursor.getString(0));
            assertEquals("quote_added", cursor.getString(1));
            assertEquals(1, cursor.getInt(2));
        }
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("key_notif_count", 0));

        Notification notification = onlyNotification();
        Intent dismissed = Shadows.shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(NotificationsReceiver.class.getName(), dismissed.getComponent().getClassName());
        String tag = dismissed.getStringExtra("arg_noti_tag");
        assertFalse(TravellerApplication.getInstance().getPageEvents(tag).isEmpty());
        new NotificationsReceiver().onReceive(context, dismissed);
        assertTrue(TravellerApplication.getInstance().getPageEvents(tag).isEmpty());
    }

    /** A CleverTap campaign is shown with its link, and kept in the inbox with the link in the app's scheme. */
    @Test
    public void campaignPushKeepsItsLinkInTheAppScheme() throws Exception {
        Bundle data = new Bundle();
        data.putString("wzrk_pn", "true");
        data.putString("nt", "Monsoon offer");
        data.putString("nm", "Flat 10% off Goa packages");
        data.putString("wzrk_dl", "https://holidayplanner.example/offers");
        data.putString("persist", "true");
        deliver(data);

        Intent opened = Shadows.shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals("https://holidayplanner.example/offers", opened.getDataString());
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI,
                new String[]{"nt", "wzrk_dl"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Monsoon offer", cursor.getString(0));
            assertEquals("tt://holidayplanner.example/offers", cursor.getString(1));
        }
    }

    /** A new token reaches the backend, with the device's CleverTap id, through the token sync job. */
    @Test
    public void newTokenIsRegisteredWithTheBackend() throws Exception {
        // The device grants the manifest's install-time permissions; Google Play services would
        // have given the advertising id at an earlier start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_advertising_id", "ad-42").commit();

        Robolectric.buildService(FCMMessageListenerService.class).create().get().onNewToken("fcm-token-1");
        AppStart.settle();
        Intent job = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the token sync job was scheduled", job);
        Robolectric.buildService(TTSyncService.class, job).create().startCommand(0, 1);
        AppStart.settle();

        JsonObject device = null;
        for (JsonElement item : AppStart.backend.store.list("devices")) {
            if ("fcm-token-1".equals(item.getAsJsonObject().get("gcm_id").getAsString())) {
                device = item.getAsJsonObject();
            }
        }
        assertNotNull("the backend has the token", device);
        assertTrue(device.get("clevertap_id").getAsString().startsWith("__"));
    }

    private void deliver(Bundle data) {
        Robolectric.buildService(FCMMessageListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        EnqueuedWork.run();
    }

    private static Bundle quotePush(boolean persist) {
        Bundle data = new Bundle();
        data.putString("nm", "Vikram sent you a quote for Goa");
        data.putString("persist", String.valueOf(persist));
        data.putString("data", "{\"id\": 7001, \"nsc\": \"quote_added\", \"created_at\": \"2018-06-05T09:30:00+0000\","
                + " \"extra_info\": {\"trip_id\": 101, \"quote_id\": 1001}}");
        return data;
    }

    private Notification onlyNotification() {
        List<Notification> all = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
