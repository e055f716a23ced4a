// Stand-in for com.singular.sdk.internal.SingularInstance (Singular SDK, served only from the
// vendor's own repository): the started SDK, null until Singular.init.
package com.singular.sdk.internal;

import android.content.Context;

import com.singular.sdk.SingularConfig;

public final class SingularInstance {

    private static SingularInstance instance;

    private final SingularConfig config;
    private String fcmDeviceToken;

    private SingularInstance(SingularConfig config) {
        this.config = config;
    }

    public static synchronized SingularInstance init(Context context, SingularConfig config) {
        if (instance == null) {
            instance = new SingularInstance(config);
        }
        return instance;
    }

    public static synchronized SingularInstance getInstance() {
        return instance;
    }

    public synchronized void setFcmDeviceToken(String token) {
        fcmDeviceToken = token;
    }
}
