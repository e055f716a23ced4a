/*
 * Shows a dialog with the settings title and the email-account message from resources; Cancel is
 * always offered, and OK only when the host activity is not SignUpActivity. newInstance stores the
 * screen name in the arguments under "e_screen_name", and onCreateDialog reads it back into
 * screenName before any click can happen. OK starts SignUpActivity with an origin URI built from
 * that screen name, dismisses the dialog and finishes the host activity; Cancel only dismisses.
 */
package com.dallezo.traveller.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.dallezo.traveller.R;
import com.dallezo.traveller.SignUpActivity;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;

import unnamed.EventParam;
import unnamed.TrackEvent;

public class EmailAlertDialog extends BaseDialogFragment implements
        DialogInterface.OnClickListener, Analytics {

    private String screenName;

    public static EmailAlertDialog newInstance(String screenName) {
        EmailAlertDialog fragment = new EmailAlertDialog();
        Bundle args = new Bundle();
        args.putString("e_screen_name", screenName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        screenName = getArguments().getString("e_screen_name");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.settings))
                .setMessage(getString(R.string.email_account_msg));
        // OK is left out when already on the sign-up screen, since its handler would start
        // SignUpActivity again and finish the current one.
        if(!(getActivity() instanceof SignUpActivity)){
            builder.setPositiveButton(R.string.ok, this);
        }

        builder.setNegativeButton(R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The screen name is used twice: as the first part of the origin URI, whose other
                // three parts are empty, and as the page name tagged on the tracked event.
                openSignUpScreen(Autils.buildEventOriginUri(screenName, "", "", ""), screenName);
                dialog.dismiss();
                // Finishing runs after startActivity, so the host activity closes while sign-up
                // opens on top of it.
                getActivity().finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    @TrackEvent(name = "Register Form Clicked")
    private void openSignUpScreen(@EventParam(name = "event_origin_uri") String eventOriginUri,
                                  @EventParam(name = "page_fullname") String pageName) {
        Intent intent = new Intent(getActivity(), SignUpActivity.class);
        intent.putExtra("e_origin_uri", eventOriginUri);
        startActivity(intent);
    }
}
