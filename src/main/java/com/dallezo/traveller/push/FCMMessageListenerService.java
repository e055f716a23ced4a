/*
 * Receives FCM data messages and new tokens. onMessageReceived copies the data payload into a
 * Bundle and lets PushHandlerFactory pick a PushHandler for it, dropping the message when none
 * fits. onNewToken fetches the current token asynchronously and, on success, feeds it to Singular,
 * Segment and CleverTap and schedules the TTSyncService job, following the same steps as
 * FCMInstanceIDListenerService.
 */
package com.dallezo.traveller.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.segment.analytics.Analytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.internal.SingularInstance;
import com.dallezo.traveller.R;
import com.dallezo.traveller.service.TTSyncService;
import com.dallezo.traveller.utils.AnalyticsManager;

import java.util.Map;

import unnamed.BuildFlags;
import unnamed.PushHandler;
import unnamed.PushHandlerFactory;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.clevertap.android.sdk.CleverTapAPI;

public class FCMMessageListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            // Messages with an empty data map are ignored entirely.
            if (remoteMessage.getData().size() > 0) {
                Bundle data = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                    // Every value is stored as a String, so handlers read them with getString.
                    data.putString(entry.getKey(), entry.getValue());
                    if (BuildFlags.DEBUG)
                        Log.d("FCM", "Push Receive: Key: "+entry.getKey()+" Value:"+entry.getValue());
                }

                // The factory inspects the payload; a null result means the message is only logged
                // and then dropped.
                PushHandler handler = PushHandlerFactory.getHandler(getApplicationContext(), data);
				if (handler != null) {
					handler.handlePush(getApplicationContext(), data);
				} else {
					Log.e("FCM", "Ignoring the messages from parse push");
				}
            }

        } catch (Throwable t) {
            // Any failure, including one inside the handler, is caught and logged here, so it does
            // not propagate out of the callback.
            Log.d("MYFCMLIST", "Error parsing FCM message", t);
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token argument is not used. The token is read again through FirebaseInstanceId, and
        // the steps below run only when that lookup succeeds.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {

                String refreshedToken = result.getToken();

                // Singular is initialised on demand, so setFCMDeviceToken has an instance to act
                // on.
                if (SingularInstance.getInstance() == null) {
                    SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");
                    config.facebookAppId = getResources().getString(R.string.default_web_client_id);
                    Singular.init(getApplicationContext(), config);
                }

                Singular.setFCMDeviceToken(refreshedToken);

                registerToken(refreshedToken);
            }
        });
    }

    private void registerToken(String refreshedToken) {
        Analytics.with(this).getAnalyticsContext().putDeviceToken(refreshedToken);
        CleverTapAPI cleverTap = AnalyticsManager.getInstance().getClevertap();
        // Segment always gets the token; the CleverTap registration and the sync job both need a
        // CleverTap instance.
        if (cleverTap != null) {
            cleverTap.pushFcmRegistrationId(refreshedToken, true);
            Log.d("FCM","FCMInstance TTSyncService");
            scheduleTokenSync(this, cleverTap.getCleverTapID(), refreshedToken);
        }
    }

    public static void scheduleTokenSync(Context context, String cleverTapId, String gcmRegId) {
        Log.d("FCM","scheduleService ## : ");
        Bundle args = new Bundle();
        args.putString("arg_clevertap_id", cleverTapId);
        args.putString("arg_gcm_id", gcmRegId);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // This is the same job as in FCMInstanceIDListenerService: it runs TTSyncService under the
        // tag "send_gcm_token", with backoff from 300 up to 36000 seconds and a run window of 0 to
        // 1 second.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(TTSyncService.class)
                .setRetryStrategy(dispatcher.newRetryStrategy(1, 5 * 60, 60 * 60 * 10))
                .setTag("send_gcm_token")
                .setTrigger(Trigger.executionWindow(0, 1))
                .setConstraints(new int[]{2})
                .setExtras(args)
                .build());
    }

}
