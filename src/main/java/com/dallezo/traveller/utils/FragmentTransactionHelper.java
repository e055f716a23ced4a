/*
 * Wraps a support FragmentTransaction in a chainable builder that also attaches analytics
 * properties to each fragment it places. begin or with must be called first, because replace,
 * addToBackStack and both commit methods use the transaction field that begin sets. Each step
 * returns this, so calls chain up to a final commit.
 */
package com.dallezo.traveller.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dallezo.traveller.BaseActivity;

import org.parceler.Parcels;

public class FragmentTransactionHelper {

    private FragmentTransaction transaction;

    public FragmentTransactionHelper begin(BaseActivity activity) {
        transaction = activity.getSupportFragmentManager().beginTransaction();
        return this;
    }

    public FragmentTransactionHelper with(BaseActivity activity) {
        return begin(activity);
    }

    /**
     * Keeps any arguments Bundle the fragment already has and adds props under "e_event_props"
     * through Parceler. It creates and attaches a new Bundle only when the fragment has none.
     */
    public FragmentTransactionHelper replace(int layoutId, Fragment fragment, TrackableHashMap props, String tag) {
        Bundle arg = fragment.getArguments();
        if (arg == null) {
            arg = new Bundle();
            fragment.setArguments(arg);
        }
        arg.putParcelable("e_event_props", Parcels.wrap(props));
        LogUtils.debug("Analytics", "replace: e_event_props");
        transaction.replace(layoutId, fragment, tag);
        return this;
    }

    public FragmentTransactionHelper addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public void commit() {
        transaction.commit();
    }

    public void commitAllowingStateLoss() {
        transaction.commitAllowingStateLoss();
    }
}
