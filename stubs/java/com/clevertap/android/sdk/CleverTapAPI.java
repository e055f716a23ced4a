/*
 * Records CleverTap calls on the device instead of sending them: events and multi-value removals
 * become JSON entries stamped with "ts" and appended to one array under "queue". The device id,
 * FCM id and location each sit under their own key in the same preferences file, all reached
 * through one shared instance.
 */
package com.clevertap.android.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the CleverTap Android SDK's CleverTapAPI (clevertap-android-sdk 3.x), which is not
 * served for the support library. It has no server to upload to: events and profile changes are
 * kept in the local queue the SDK would flush from, in the "clevertap" shared preferences.
 */
public class CleverTapAPI {
    private static final String PREFS = "clevertap";
    private static final String KEY_QUEUE = "queue";
    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";

    private static CleverTapAPI sDefaultInstance;

    private final Context mContext;

    private CleverTapAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (sDefaultInstance == null) {
            sDefaultInstance = new CleverTapAPI(context);
        }
        return sDefaultInstance;
    }

    /** The device's CleverTap id, made once and kept. */
    public String getCleverTapID() {
        String id = prefs().getString("cleverTapID", null);
        if (id == null) {
            id = "__" + UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("cleverTapID", id).apply();
        }
        return id;
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", "event");
            event.put("evtName", eventName);
            event.put("evtData", eventActions == null ? new JSONObject() : new JSONObject(eventActions));
        } catch (JSONException e) {
            return;
        }
        queue(event);
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
        if (register) {
            // The token is only stored here, while the real SDK also registers it with CleverTap's
            // servers so the device can receive pushes.
            prefs().edit().putString("fcmId", fcmId).apply();
        } else {
            prefs().edit().remove("fcmId").apply();
        }
    }

    public void setLocation(Location location) {
        // Kept only as a "latitude,longitude" string that nothing here reads back or sends, unlike
        // the real SDK, which sends the location with its data.
        prefs().edit().putString("location", location.getLatitude() + "," + location.getLongitude()).apply();
    }

    public void removeMultiValueForKey(String key, String value) {
        JSONObject command = new JSONObject();
        try {
            command.put("type", "profile");
            command.put("profile", new JSONObject().put(key, new JSONObject().put("$remove", new JSONArray().put(value))));
        } catch (JSONException e) {
            return;
        }
        queue(command);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
                                                 String channelDescription, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(showBadge);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * Shows a CleverTap push: nt is the title (the app's name when absent), nm the message,
     * wzrk_cid the channel and wzrk_dl the link opened on tap. A payload without a message is not
     * a CleverTap notification and shows nothing.
     */
    public static void createNotification(Context context, Bundle extras) {
        String message = extras.getString("nm");
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String title = extras.getString("nt");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String channelId = extras.getString("wzrk_cid");
        String deepLink = extras.getString("wzrk_dl");
        Intent intent = TextUtils.isEmpty(deepLink)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtras(extras);
        int id = (int) System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL_ID : channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    private void queue(JSONObject entry) {
        synchronized (CleverTapAPI.class) {
            JSONArray queue;
            try {
                queue = new JSONArray(prefs().getString(KEY_QUEUE, "[]"));
                entry.put("ts", System.currentTimeMillis());
            } catch (JSONException e) {
                queue = new JSONArray();
            }
            queue.put(entry);
            prefs().edit().putString(KEY_QUEUE, queue.toString()).apply();
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
