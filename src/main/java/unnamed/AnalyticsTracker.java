package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.dallezo.traveller.receiver.EventPushBroadcastReceiver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import unnamed.TravellerContract.LocalEventsContract;

/**
 * The store of scheduled local events (Local_Events rows). Each one fires at its time through an
 * alarm to EventPushBroadcastReceiver, which hands the event's content uri to UtilityService. A
 * calendar is the group of events stored under one name, such as the reminders of one trip.
 */
public class AnalyticsTracker {

    private static final String COLUMN_ID = "event_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TIME_ZONE = "time_zone";
    private static final String COLUMN_DATA = "data";

    private final Context context;
    private final ContentResolver resolver;

    public AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
        resolver = this.context.getContentResolver();
    }

    public static String buildCalendarId(String type, String key) {
        return type + "_" + key;
    }

    public static String buildEventId(String type, String key) {
        return type + "_" + key;
    }

    /** Emits whether any event of the calendar is stored. */
    public Observable<Boolean> hasCalendar(final String calendarId) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !queryIds(COLUMN_NAME + "=?", new String[]{calendarId}).isEmpty();
            }
        });
    }

    /**
     * Starts a new calendar of the type: the events still pending from earlier calendars of that
     * type are dropped with their alarms, so an old trip's reminders do not fire for a new one.
     */
    public void createCalendar(String type) {
        for (String id : queryIds(COLUMN_NAME + " LIKE ?", new String[]{type + "_%"})) {
            deleteEvent(id);
        }
    }

    public StoredEvent createEvent(String name, String id, String timeZone, long timeMillis,
                                   HashMap<String, String> params) {
        StoredEvent event = new StoredEvent();
        event.name = name;
        event.id = id;
        event.timeZone = timeZone;
        event.time = timeMillis;
        event.data = new Gson().toJson(params);
        return event;
    }

    public void insertEvent(StoredEvent event, boolean schedule) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, event.id);
        values.put(COLUMN_NAME, event.name);
        values.put(COLUMN_TIME, event.time);
        values.put(COLUMN_TIME_ZONE, event.timeZone);
        values.put(COLUMN_DATA, event.data);
        resolver.insert(LocalEventsContract.CONTENT_URI, values);
        if (schedule) {
            schedule(event);
        }
    }

    /** Like insertEvent, but replaces a stored event with the same id, e.g. one put off to later. */
    public void storeEvent(StoredEvent event, boolean schedule) {
        resolver.delete(LocalEventsContract.buildUri(event.id), null, null);
        insertEvent(event, schedule);
    }

    public boolean deleteEvent(String id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(id));
        return resolver.delete(LocalEventsContract.buildUri(id), null, null) > 0;
    }

    /** Sets the alarms of all stored events again, as they are lost on reboot; past ones fire now. */
    public void sendStoredEvents() {
        Cursor cursor = resolver.query(LocalEventsContract.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                schedule(new StoredEvent(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    private void schedule(StoredEvent event) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.RTC_WAKEUP, event.time, alarmIntent(event.id));
    }

    private PendingIntent alarmIntent(String id) {
        Intent intent = new Intent(context, EventPushBroadcastReceiver.class);
        intent.setData(LocalEventsContract.buildUri(id));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private List<String> queryIds(String selection, String[] selectionArgs) {
        List<String> ids = new ArrayList<>();
        Cursor cursor = resolver.query(LocalEventsContract.CONTENT_URI, new String[]{COLUMN_ID}, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }

    /** One stored event; data is the JSON object of its parameters. */
    public static class StoredEvent {
        public String id;
        public String name;
        public String timeZone;
        public long time;
        public String data;

        StoredEvent() {
        }

        public StoredEvent(Cursor cursor) {
            id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
            name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
            timeZone = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIME_ZONE));
            time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME));
            data = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA));
        }
    }
}
