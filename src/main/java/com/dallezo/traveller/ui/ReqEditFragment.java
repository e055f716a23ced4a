/*
 * Edit form built on RequestForm1Fragment that can hide the destination child fragment and wraps
 * submission in a blocking progress dialog, shown in showSubmitProgress and dismissed in
 * onTripCreated.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.NewTripCreated;

public class ReqEditFragment extends RequestForm1Fragment {

    private ProgressDialog progressDialog;

    /**
     * The only argument is is_edit_request set to true.
     */
    public static ReqEditFragment submitTrip() {
        ReqEditFragment fragment = new ReqEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_edit_request", true);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        // The host activity's intent must carry extras, because getExtras() is dereferenced;
        // hide_dest defaults to false.
        boolean hideDest = intent.getExtras().getBoolean("hide_dest", false);

        if (hideDest) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.destination_frag_container);
            if (fragment != null) {
                getChildFragmentManager().beginTransaction().hide(fragment).commit();
            }
        }
    }


    @Override
    protected void showSubmitProgress() {
        super.showSubmitProgress();
        // Creates one indeterminate, non-cancelable dialog; repeat calls while it is showing do
        // nothing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            String title = getString(R.string.app_name);
            String message = "Please wait...";
            progressDialog = ProgressDialog.show(getActivity(), title, message, true, false);
        }
    }

    @Override
    protected void onTripCreated(boolean isQueryForm, NewTripCreated tripCreated) {
        super.onTripCreated(isQueryForm, tripCreated);

        // Nulling the reference lets the next submit build a fresh dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


}
