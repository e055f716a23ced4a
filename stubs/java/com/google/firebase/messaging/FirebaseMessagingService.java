// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, served
// only AndroidX-based). Messages and tokens come from Firebase Cloud Messaging, which is not
// reached here, so nothing calls these callbacks on its own.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
