/*
 * Opens the parent request form with both the edit-request and edit-preference argument flags set
 * to true, and adds no behaviour of its own.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;

public class ReqPreferenceEditFragment extends RequestForm2Fragment {
    public static ReqPreferenceEditFragment newInstance() {
        ReqPreferenceEditFragment fragment = new ReqPreferenceEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_edit_request", true);
        args.putBoolean("is_edit_pref", true);
        fragment.setArguments(args);
        return fragment;
    }
}
