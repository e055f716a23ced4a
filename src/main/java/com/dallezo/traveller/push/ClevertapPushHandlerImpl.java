/*
 * Turns an incoming CleverTap push bundle into a shown notification plus analytics. handlePush
 * keeps only campaign-related keys and passes them, with the push origin and the raw bundle, to
 * onPushReceived, whose annotations describe a tracked event. onPushReceived makes sure an Android
 * notification channel exists, reports a blocked channel, and lets CleverTap draw the notification
 * from the raw bundle. When the push asks to persist, insertNotification writes a row to the
 * notifications content provider on an RxJava IO thread and bumps a stored counter.
 */
package com.dallezo.traveller.push;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.AnalyticsManager;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.PushHandler;
import unnamed.TrackEvent;
import unnamed.TravellerContract;
import rx.Observable;
import rx.Subscriber;
import com.clevertap.android.sdk.CleverTapAPI;

public class ClevertapPushHandlerImpl implements Analytics, PushHandler {

    @Override
    public void handlePush(Context context, Bundle data) {
        // Filter extras
        TrackableHashMap extras = new TrackableHashMap();
        // Only keys that are exactly "mkt" or start with wzrk, utm, medium, source, name or
        // content survive; for example "utm_campaign" and "wzrk_cid" are kept, while "nm" and "nt"
        // are dropped.
        for (String key : data.keySet()) {
            if (key != null && ("mkt".equals(key) || key.startsWith("wzrk") || key.startsWith("utm") || key.startsWith("medium") ||
                    key.startsWith("source") || key.startsWith("name") || key.startsWith("content"))) {
                extras.put(key, data.get(key));
            }
        }
        // The same filtered map goes in as both the campaign parameter and the event object, while
        // the unfiltered bundle is passed on for rendering and storage.
        onPushReceived(context, extras, extras, Autils.pushNotificationOrigin(data), data);
    }

    @TrackEvent(name = "Push Notification Received", flags = 100)
    private void onPushReceived(Context context,
                                @EventParam(name = "campaign") Object campaign,
                                @EventObject TrackableHashMap data,
                                @EventParam(name = "event_origin_uri") String eventOrigin,
                                Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); below that the notification
        // is created without any channel handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = bundle.getString("wzrk_cid");
            String channelName = bundle.getString("channel_name");

            if (TextUtils.isEmpty(channelName))
                channelName = "General";

            // A push without wzrk_cid or channel_name falls back to "default_channel_id" and
            // "General", so on API 26+ there is always a channel id to post to.
            if (TextUtils.isEmpty(channelId))
                channelId = "default_channel_id";

            // The channel is created only when it is missing, with high importance; an existing
            // channel keeps the settings it already has.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                CleverTapAPI.createNotificationChannel(context, channelId, channelName, "", NotificationManager.IMPORTANCE_HIGH, true);
            }

            //If Notification channel is blocked
            if (notificationManager.getNotificationChannel(channelId) != null && notificationManager.getNotificationChannel(channelId).getImportance() == 0) {
                // Importance 0 is NotificationManager.IMPORTANCE_NONE, meaning the channel is
                // turned off. The notification is still handed to CleverTap below, but an "Error"
                // event naming the channel is sent with Segment on and CleverTap off.
                Map<String, Object> eventProp = new HashMap<>();
                eventProp.put("event_origin_uri", Autils.buildEventOriginUri("", "", null, ""));
                eventProp.put("channel_name", channelName);
                eventProp.put("channel_id", channelId);
                eventProp.put("message", "Push Notification Channel Blocked");
                MAnalytics.create().setSegment(true).setCleverTap(false).trackEvent("Error", eventProp);
            }
        }
        CleverTapAPI.createNotification(context, bundle);
        // Only pushes whose "persist" value parses as true are added to the local notification
        // list.
        if (Convert.parseBoolean(bundle.getString("persist"))) {
            insertNotification(context, bundle);
        }

        // When the push carries a campaign, its value is handed to AnalyticsManager under the UTM
        // campaign key.
        if (bundle.containsKey("utm_campaign")) {
            AnalyticsManager.getInstance().stripFromProperty(AnalyticsManager.UTM_CAMPAIGN_KEY, bundle.getString("utm_campaign"));
        }
    }

    private void insertNotification(final Context context, final Bundle bundle) {

        // The insert and the counter update run on Schedulers.io(); subscribe() attaches no
        // callbacks, so the caller neither waits for the outcome nor learns of it.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber subscriber) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", PrefUtils.getLastUserId(context));
                cv.put("id", System.currentTimeMillis());
                cv.put("nt", bundle.getString("nt"));
                cv.put("message", bundle.getString("nm"));
                String url = bundle.getString("wzrk_dl");
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    url = url.replaceFirst("^https?", "tt");
                }
                cv.put("wzrk_dl", url);
                cv.put("wzrk_bp", bundle.getString("wzrk_bp"));
                cv.put("ico", bundle.getString("ico"));
                cv.put("mkt", Convert.parseBoolean(bundle.getString("mkt")) ? 1 : 0);
                cv.put("action_list", bundle.getString("action_list"));
                cv.put("created_at", System.currentTimeMillis());
                cv.put("utm", bundle.getString("utm"));

                context.getContentResolver().insert(TravellerContract.NotificationsContract.CONTENT_URI, cv);

                // The counter rises only after the row has been handed to the provider.
                PrefUtils.incrementInt(context, "key_notif_count");
            }

        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
