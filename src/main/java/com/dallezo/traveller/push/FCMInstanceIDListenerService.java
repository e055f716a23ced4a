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

import unnamed.acd;
import unnamed.acf;
import unnamed.acw;
import unnamed.vx;

/**
 * Token-refresh callback for the older FirebaseInstanceIdService API. It reports the new FCM token
 * to Singular, Segment and CleverTap.
 */
public class FCMInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void a() {
        String refreshedToken = FirebaseInstanceId.a().e();

        // Singular is initialised here when no instance exists yet, so setFCMDeviceToken below has
        // one to report to.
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
        vx cleverTap = AnalyticsManager.getInstance().getClevertap();
        // Segment always gets the token. The CleverTap push registration and the server sync
        // happen only when AnalyticsManager holds a CleverTap instance.
        if (cleverTap != null) {
            cleverTap.h.a(refreshedToken, true);
            Log.d("FCM","FCMInstance TTSyncService");
            scheduleTokenSync(this, cleverTap.p(), refreshedToken);
        }
    }

    public static void scheduleTokenSync(Context context, String cleverTapId, String gcmRegId) {
        Log.d("FCM","scheduleService ## : ");
        Bundle args = new Bundle();
        args.putString("arg_clevertap_id", cleverTapId);
        args.putString("arg_gcm_id", gcmRegId);

        acd dispatcher = new acd(new acf(context));
        // 5 * 60 = 300 and 60 * 60 * 10 = 36000.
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
