// Stand-in for com.singular.sdk.Singular (Singular SDK, served only from the vendor's own
// repository). Attribution is reported to Singular's servers, which are not reached here: the SDK
// is started and keeps what it is told, and sends nothing.
package com.singular.sdk;

import android.content.Context;

import com.singular.sdk.internal.SingularInstance;

public final class Singular {

    private Singular() {
    }

    public static void init(Context context, SingularConfig config) {
        SingularInstance.init(context, config);
    }

    /** Kept for uninstall tracking; ignored until init has run, as in the real SDK. */
    public static void setFCMDeviceToken(String token) {
        SingularInstance instance = SingularInstance.getInstance();
        if (instance != null) {
            instance.setFcmDeviceToken(token);
        }
    }
}
