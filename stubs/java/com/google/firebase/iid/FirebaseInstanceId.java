// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, served only
// AndroidX-based). A token is issued by Firebase's servers through Google Play services, neither of
// which is reached here: until one is announced to FirebaseMessagingService.onNewToken there is no
// token, and asking for one fails as the real client does without the service.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Not in the real API: FirebaseMessagingService.onNewToken records the token it announces. */
    public void issue(String token) {
        this.token = token;
    }

    /** The current token, or null while none has been issued. */
    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = token;
        if (current == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        });
    }
}
