// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, served
// only AndroidX-based). Messages and tokens come from Firebase Cloud Messaging, which is not
// reached here, so nothing calls these callbacks on its own. A token announced to onNewToken is
// the device's token from then on, as FirebaseInstanceId reports it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().issue(token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
