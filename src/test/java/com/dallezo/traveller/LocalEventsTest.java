/*
 * Robolectric tests for reminders that are scheduled on the device. store() writes an event
 * through AnalyticsTracker, and that sets an AlarmManager alarm at the event's time. Each test
 * reads the alarm from the ShadowAlarmManager and delivers an intent by hand: either the alarm's
 * saved intent to EventPushBroadcastReceiver, or a boot broadcast to AppBootReceiver. The test
 * then calls EnqueuedWork.run(), the shadow installed by @Config, so the work those receivers
 * queued actually runs. Results are checked on the notification manager, on the alarm and on the
 * local events content provider.
 */
package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dallezo.traveller.receiver.AppBootReceiver;
import com.dallezo.traveller.receiver.EventPushBroadcastReceiver;
import com.dallezo.traveller.service.EnqueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsTracker;
import unnamed.TravellerContract;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EnqueuedWork.class)
public class LocalEventsTest {

    /**
     * The application context is used both to build the receivers' inputs and to query the content
     * provider.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A shadow over the real AlarmManager, so the tests can read scheduled alarms without waiting
     * for them to fire.
     */
    private final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * A during-trip reminder, stored as the current-trip screen stores it, raises its message when
     * its alarm fires; the message opens the event's page, and the event is then gone.
     */
    @Test
    public void storedEventRaisesItsMessageAtItsTime() throws Exception {
        // One hour ahead (60 * 60 * 1000 = 3,600,000 ms), so the event is still in the future when
        // it is stored.
        long time = System.currentTimeMillis() + 60 * 60 * 1000;
        store("DURING_TRIP_1", time);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is set for exactly the stored event time, in milliseconds.
        assertEquals(time, alarm.getTriggerAtMs());
        // The pending intent's saved intent is what the system would broadcast when the alarm
        // fires, so the test delivers it to the receiver by hand.
        Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
        assertEquals(EventPushBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        new EventPushBroadcastReceiver().onReceive(context, fired);
        // The receiver only queues its work, and running that work is what produces the
        // notification checked below.
        EnqueuedWork.run();

        List<Notification> shown = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's text is the "nm" value that store() put into the event params.
        assertEquals("We hope you had a good time at Panaji. Help us with the feedback of your day.",
                Shadows.shadowOf(shown.get(0)).getContentText());
        Intent opened = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The "link" query parameter is the event's content URI in percent-encoded form, ending in
        // Local_Events/DURING_TRIP_1.
        assertEquals("tt://links.example/local_content_uri?link=content%3A%2F%2Fcom.dallezo.traveller.database%2FLocal_Events%2FDURING_TRIP_1",
                opened.getDataString());
        // Resolving the intent shows that HomeActivity is the activity that handles this link.
        assertEquals(HomeActivity.class.getName(),
                context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        try (Cursor cursor = context.getContentResolver().query(TravellerContract.LocalEventsContract.CONTENT_URI,
                null, null, null, null)) {
            // Once its notification has been raised, the event row is removed from the provider.
            assertEquals(0, cursor.getCount());
        }
    }

    /** Alarms do not outlive a reboot: after boot every stored event is set again. */
    @Test
    public void bootSetsTheStoredEventsAgain() {
        long time = System.currentTimeMillis() + 60 * 60 * 1000;
        store("DURING_TRIP_1", time);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
        assertNull(alarms.getNextScheduledAlarm());

        new AppBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the work the boot receiver queued, which reads the stored events and sets their
        // alarms again.
        EnqueuedWork.run();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(time, alarm.getTriggerAtMs());
        // The alarm that is set again keeps the stored trigger time, and its intent's data is the
        // event URI that buildUri gives for the same id.
        assertEquals(TravellerContract.LocalEventsContract.buildUri("DURING_TRIP_1"),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getData());
    }

    /** What CurrentTripPresenter stores for one day of a trip. */
    private void store(String id, long time) {
        // Params in the shape CurrentTripPresenter stores. "nm" becomes the notification's text,
        // as the first test shows.
        HashMap<String, String> params = new HashMap<>();
        params.put("nt", "We hope you had a good day!");
        params.put("nm", "We hope you had a good time at Panaji. Help us with the feedback of your day.");
        params.put("destination_name", "Goa");
        params.put("citiesList", "Panaji");
        params.put("day", "1");
        AnalyticsTracker tracker = new AnalyticsTracker(context);
        // The id passed here is the last segment of the event's content URI and of the alarm's
        // intent data.
        tracker.insertEvent(tracker.createEvent("DURING_TRIP_101", id, "Asia/Kolkata", time, params), true);
    }
}
