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
import unnamed.acd;
import unnamed.acf;
import unnamed.acw;
import unnamed.btg;
import unnamed.bvv;
import unnamed.vx;

/**
 * Receives FCM data messages and token changes. The token path repeats
 * FCMInstanceIDListenerService step for step.
 */
public class FCMMessageListenerService extends FirebaseMessagingService {

    @Override
    public void a(RemoteMessage remoteMessage) {

        // Any Throwable is caught and logged, so a malformed message never escapes this callback.
        try {

            // Messages with an empty data map are ignored. Every value is copied into the Bundle
            // as a string.
            if (remoteMessage.a().size() > 0) {
                Bundle data = new Bundle();
                for (Map.Entry<String, String> entry : remoteMessage.a().entrySet()) {
                    data.putString(entry.getKey(), entry.getValue());
                    if (BuildFlags.DEBUG)
                        Log.d("FCM", "Push Receive: Key: "+entry.getKey()+" Value:"+entry.getValue());
                }

                // The factory picks a handler from the payload. A null result means nobody claims
                // the message, and it is dropped with only a log line.
                PushHandler handler = PushHandlerFactory.getHandler(getApplicationContext(), data);
				if (handler != null) {
					handler.handlePush(getApplicationContext(), data);
				} else {
					Log.e("FCM", "Ignoring the messages from parse push");
				}
            }

        } catch (Throwable t) {
            Log.d("MYFCMLIST", "Error parsing FCM message", t);
        }

    }

    @Override
    public void b(String s) {
        super.b(s);

        // The token is fetched again asynchronously instead of using the argument, so registration
        // happens only inside this callback.
        FirebaseInstanceId.a().d().a(new btg<bvv>() {
            @Override
            public void a(bvv result) {

                String refreshedToken = result.a();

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
        vx cleverTap = AnalyticsManager.getInstance().getClevertap();
        if (cleverTap != null) {
            cleverTap.h.a(refreshedToken, true);
            Log.d("FCM","FCMInstance TTSyncService");
            scheduleTokenSync(this, cleverTap.p(), refreshedToken);
        }
    }

    /**
     * Same schedule and arguments as FCMInstanceIDListenerService.scheduleTokenSync: keys
     * "arg_clevertap_id" and "arg_gcm_id" under the tag "send_gcm_token".
     */
    public static void scheduleTokenSync(Context context, String cleverTapId, String gcmRegId) {
        Log.d("FCM","scheduleService ## : ");
        Bundle args = new Bundle();
        args.putString("arg_clevertap_id", cleverTapId);
        args.putString("arg_gcm_id", gcmRegId);

        acd dispatcher = new acd(new acf(context));
        dispatcher.a(1, 5 * 60, 60 * 60 * 10);
        dispatcher.a(dispatcher.a()
                .a(TTSyncService.class)
                .a("send_gcm_token")
                .a(acw.a(0, 1))
                .a(new int[]{2})
                .a(args)
                .j());
    }

}
