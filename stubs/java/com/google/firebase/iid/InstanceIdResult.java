// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid, served only AndroidX-based).
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
