package com.dallezo.traveller;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync-status registry, which Robolectric leaves to the system's content service:
 * observers are taken and dropped, and no sync is ever pending (a test runs a requested sync
 * itself, as the system would).
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
    }

    @Implementation
    protected static boolean isSyncPending(android.accounts.Account account, String authority) {
        return false;
    }
}
