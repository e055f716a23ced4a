/*
 * Shadows ContentResolver's sync-status calls so that code registering a SyncStatusObserver can
 * run under Robolectric. Added callbacks are kept in a static list, each callback serves as its
 * own removal handle, and the resetter clears the list between tests.
 */
package com.dallezo.traveller.sync;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync framework's status listeners, which Robolectric's ContentResolver lacks: screens that
 * request a sync watch its state with @Config(shadows = SyncFramework.class).
 */
@Implements(ContentResolver.class)
public class SyncFramework extends ShadowContentResolver {

    private static final List<SyncStatusObserver> listeners = new ArrayList<>();

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        // The mask is ignored, so the callback is kept whatever status it asks for.
        listeners.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        listeners.remove(handle);
    }

    @Implementation
    protected static boolean isSyncPending(android.accounts.Account account, String authority) {
        // No sync is reported pending for any account or authority.
        return false;
    }

    @Resetter
    public static void resetListeners() {
        listeners.clear();
    }
}
