/*
 * Robolectric test of the notifications tab against a backend that runs for the whole class.
 * deliver() passes a push to FCMMessageListenerService, built through Robolectric, and then runs
 * the queued work through the EnqueuedWork shadow, so the push is stored before the app launches.
 * The test then launches the app, checks the unread badge on tab 3, switches the pager to that tab
 * and taps the first row. Finally it checks the QuoteViewActivity that was started and the stored
 * row's is_unread column.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.traveller.push.FCMMessageListenerService;
import com.dallezo.traveller.service.EnqueuedWork;
import com.dallezo.traveller.utils.PrefUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import unnamed.TravellerContract;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnqueuedWork.class)
public class NotificationsInboxTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    /**
     * The notifications tab lists the pushes kept for the inbox; its badge shows while some are
     * unseen, until the tab is opened, and a tap opens the quote the push was about and marks it read.
     */
    @Test
    public void inboxListsStoredPushesAndOpensTheirTarget() throws Exception {
        // The intro must be marked as seen so that launch lands on HomeActivity, which the cast
        // below requires.
        PrefUtils.setIntroViewed(context);
        deliver("Vikram sent you a quote for Goa");
        HomeActivity home = (HomeActivity) AppStart.launch();

        // The tab strip's first child holds one view per tab. Index 3 is the notifications tab,
        // and its notificationText view is the badge.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView badge = (TextView) tabs.getChildAt(3).findViewById(R.id.notificationText);
        assertEquals(View.VISIBLE, badge.getVisibility());

        ((ViewPager) home.findViewById(R.id.viewContainer)).setCurrentItem(3);
        AppStart.settle();
        // Takes fragment 3 of the activity's fragment manager as the inbox, matching tab index 3.
        NotificationsFragment inbox = (NotificationsFragment) home.getSupportFragmentManager().getFragments().get(3);
        ListView list = (ListView) inbox.getView().findViewById(R.id.listView);
        assertTrue(AppStart.texts(list).toString(), AppStart.texts(list).contains("Vikram sent you a quote for Goa"));
        // Once the tab has been opened, the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());

        // Taps row 0, the push delivered above.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.settle();
        Intent opened = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(QuoteViewActivity.class.getName(), opened.getComponent().getClassName());
        // The quote id travels as the String "1001", taken from extra_info.quote_id in the push's
        // data JSON.
        assertEquals("1001", opened.getStringExtra("quote_id"));
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.NotificationsContract.CONTENT_URI,
                new String[]{"is_unread"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // After the tap, the stored row's is_unread is 0.
            assertEquals(0, cursor.getInt(0));
        }
    }

    private void deliver(String message) {
        Bundle data = new Bundle();
        data.putString("nm", message);
        // "persist" set to "true" marks the push to be kept for the inbox, and "data" carries its
        // id, its nsc and the trip and quote it concerns.
        data.putString("persist", "true");
        data.putString("data", "{\"id\": 7001, \"nsc\": \"quote_added\", \"extra_info\": {\"trip_id\": 101, \"quote_id\": 1001}}");
        // The service is created through Robolectric, and onMessageReceived is then called
        // directly with a RemoteMessage built from the bundle.
        Robolectric.buildService(FCMMessageListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        EnqueuedWork.run();
    }
}
