/*
 * Reacts to a refreshed FCM registration token by passing it to Singular, Segment and CleverTap,
 * then scheduling a background job to sync it. onTokenRefresh reads the token, initialises
 * Singular if no instance exists yet, and calls registerToken. registerToken registers with
 * CleverTap and schedules the sync only when AnalyticsManager has a CleverTap instance.
 */
package com.dallezo.traveller.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.segment.analytics.Analytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.internal.SingularInstance;
import com.dallezo.traveller.R;
import com.dallezo.traveller.service.TTSyncService;
import com.dallezo.traveller.utils.AnalyticsManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.clevertap.android.sdk.CleverTapAPI;

public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Singular is set up here on demand, so setFCMDeviceToken below has an instance to act on.
        if (SingularInstance.getInstance() == null) {
            SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");
            config.facebookAppId = getResources().getString(R.string.default_web_client_id);
            Singular.init(this.getApplicationContext(), config);
        }

        Singular.setFCMDeviceToken(refreshedToken);

        registerToken(refreshedToken);
    }

    private void registerToken(String refreshedToken) {
        Analytics.with(this).getAnalyticsContext().putDeviceToken(refreshedToken);
        CleverTapAPI cleverTap = AnalyticsManager.getInstance().getClevertap();
        // Without CleverTap there is no CleverTap id, so neither the CleverTap registration nor
        // the sync job happens; Segment still gets the token.
        if (cleverTap != null) {
            cleverTap.pushFcmRegistrationId(refreshedToken, true);
            Log.d("FCM","FCMInstance TTSyncService");
            scheduleTokenSync(this, cleverTap.getCleverTapID(), refreshedToken);
        }
    }

    /**
     * Packs the CleverTap id and the token as extras for TTSyncService and schedules that service
     * through Firebase JobDispatcher under the tag "send_gcm_token".
     */
    public static void scheduleTokenSync(Context context, String cleverTapId, String gcmRegId) {
        Log.d("FCM","scheduleService ## : ");
        Bundle args = new Bundle();
        args.putString("arg_clevertap_id", cleverTapId);
        args.putString("arg_gcm_id", gcmRegId);

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // Retry backoff starts at 5*60 = 300 seconds and is capped at 60*60*10 = 36000 seconds,
        // which is ten hours.
        RetryStrategy retryStrategy = dispatcher.newRetryStrategy(1, 5 * 60, 60 * 60 * 10);
        // executionWindow(0, 1) asks for the job to run within the first second after scheduling,
        // subject to its constraints.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(TTSyncService.class)
                .setRetryStrategy(retryStrategy)
                .setTag("send_gcm_token")
                .setTrigger(Trigger.executionWindow(0, 1))
                .setConstraints(new int[]{2})
                .setExtras(args)
                .build());
    }

}
