// Stand-in for com.google.firebase.appinvite.FirebaseAppInvite (firebase-invites, not served).
// Invitation data rides on the dynamic link's extensions, which the dynamic-links stand-in never
// carries, so no link holds an invitation.
package com.google.firebase.appinvite;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseAppInvite {

    private String invitationId;

    /** Null when the link is not an invitation. */
    public static FirebaseAppInvite getInvitation(PendingDynamicLinkData data) {
        return null;
    }

    public String getInvitationId() {
        return invitationId;
    }
}
