// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, served only
// AndroidX-based). A token is issued by Firebase's servers through Google Play services, neither of
// which is reached here: there is no token, and asking for one fails as the real client does
// without the service.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token, or null while none has been issued. */
    public String getToken() {
        return null;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
