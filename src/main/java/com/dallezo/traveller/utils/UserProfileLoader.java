/*
 * Loads the user profile on a background thread and caches the last result in a field. Every
 * delivery, both from the background load and from the cache on start, goes through setProfile,
 * which stores the profile and passes it on only while the loader is started. Reset clears the
 * cache so the next start loads again.
 */
package com.dallezo.traveller.utils;

import android.content.Context;

import android.support.v4.content.AsyncTaskLoader;

public class UserProfileLoader extends AsyncTaskLoader {

    private AccountUtils.UserProfile profile;

    @Override
    public void deliverResult(Object data) {
        // Sends background results into the cache instead of straight to the listener.
        setProfile((AccountUtils.UserProfile) data);
    }

    @Override
    public Object loadInBackground() {
        return getProfile();
    }

    public UserProfileLoader(Context context) {
        super(context);
    }

    public AccountUtils.UserProfile getProfile() {
        // Runs on the loader's background thread through loadInBackground.
        return AccountUtils.UserProfile.loadProfile(getContext());
    }

    public void setProfile(AccountUtils.UserProfile profile) {
        this.profile = profile;
        if (isStarted()) {
            super.deliverResult(profile);
        }
    }

    @Override
    protected void onStartLoading() {
        // Gives a started listener the cached profile at once, before any reload.
        if (profile != null) {
            setProfile(profile);
        }
        // Reloads when content changed since the last load or when nothing is cached yet.
        if (takeContentChanged() || profile == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();
        // Dropping the cached profile forces a fresh load on the next start.
        if (profile != null) {
            profile = null;
        }
    }
}
