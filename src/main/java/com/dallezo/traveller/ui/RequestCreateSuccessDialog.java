/*
 * Shows a no-title success dialog that a touch outside cannot close. onAttach runs before
 * onCreateDialog, so when the host context implements DialogInterface.OnKeyListener it is stored
 * in time to receive the dialog's key events. Otherwise no key listener is set.
 */
package com.dallezo.traveller.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dallezo.traveller.R;

public class RequestCreateSuccessDialog extends BaseDialogFragment {

    private DialogInterface.OnKeyListener keyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_user_success, container, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener interface is stored, and any other host leaves
        // keyListener null.
        if (context instanceof DialogInterface.OnKeyListener) {
            keyListener = (DialogInterface.OnKeyListener) context;
        }
    }
}
