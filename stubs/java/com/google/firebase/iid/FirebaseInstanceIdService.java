// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, served only
// AndroidX-based). Token refreshes come from Firebase, which is not reached here, so nothing calls
// onTokenRefresh on its own.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
