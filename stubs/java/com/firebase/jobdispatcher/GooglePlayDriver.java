// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (firebase-jobdispatcher, not served). The
// real driver hands jobs to the scheduler inside Google Play services, which is not on this device,
// so FirebaseJobDispatcher finds no driver to schedule with.
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {

    public GooglePlayDriver(Context context) {
    }
}
