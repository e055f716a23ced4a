/*
 * Shows a simple alert dialog whose title, message, button labels, id and cancellability all come
 * from the argument bundle given to newInstance. On attach it looks for a button-click listener
 * and a key listener, first on the parent fragment and then on the host activity. onCreateDialog
 * removes the window title and applies cancellability and the key listener, and onCreateView fills
 * the layout and hides an empty title or message. A button click goes to the listener with the
 * dialog id, and the dialog is dismissed unless the listener returns true.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dallezo.traveller.R;

public class AlertDialogFragment extends BaseDialogFragment
        implements View.OnClickListener {

    private ButtonClickListener buttonListener;
    private DialogInterface.OnKeyListener keyListener;
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_MESSAGE = "arg_message";
    public static final String ARG_POSITIVE_BUTTON = "arg_positive_button";
    public static final String ARG_NEGATIVE_BUTTON = "arg_negative_button";
    public static final String ARG_ID = "arg_id";
    public static final String ARG_CANCELLABLE = "arg_cancellable";

    /**
     * The bundle must not be null, because onCreate, onCreateDialog, onCreateView and onClick all
     * read getArguments() without a check.
     */
    public static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment wins over the activity, so a dialog shown from a child fragment
        // manager reports to that fragment. If neither implements the interface, the field stays
        // null and every click just dismisses.
        if (getParentFragment() != null &&
                getParentFragment() instanceof ButtonClickListener) {
            buttonListener = (ButtonClickListener) getParentFragment();
        } else if (activity instanceof ButtonClickListener) {
            buttonListener = (ButtonClickListener) activity;
        }

        if (getParentFragment() != null &&
                getParentFragment() instanceof DialogInterface.OnKeyListener) {
            keyListener = (DialogInterface.OnKeyListener) getParentFragment();
        } else if (activity instanceof DialogInterface.OnKeyListener) {
            keyListener = (DialogInterface.OnKeyListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ARG_CANCELLABLE defaults to true, so only an explicit false blocks back-press
        // and outside-touch cancelling.
        setCancelable(getArguments().getBoolean(ARG_CANCELLABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the window content is set, and the dialog
        // fragment only installs the view after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(getArguments().getBoolean(ARG_CANCELLABLE, true));
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(ARG_CANCELLABLE, true));
        // keyListener may still be null here, which leaves the dialog's default key handling in
        // place.
        dialog.setOnKeyListener(keyListener);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_alert, container, false);

        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);
        String positive = getArguments().getString(ARG_POSITIVE_BUTTON);
        String negative = getArguments().getString(ARG_NEGATIVE_BUTTON);

        ((TextView) root.findViewById(R.id.alertTitle)).setText(title);
        // The whole R.id.title container is hidden, not only the alertTitle text, when the title
        // is null or empty.
        if (TextUtils.isEmpty(title)) {
            root.findViewById(R.id.title).setVisibility(View.GONE);
        }

        TextView tvMessage = ((TextView) root.findViewById(android.R.id.message));
        tvMessage.setText(message);
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        }

        // The positive button is always wired, even with a null label. Its tag holds the
        // DialogInterface constant that onClick later passes on as "which".
        Button button1 = ((Button) root.findViewById(android.R.id.button1));
        button1.setText(positive);
        button1.setOnClickListener(this);
        button1.setTag(DialogInterface.BUTTON_POSITIVE);

        // The negative button is only set up when it has a label; otherwise it keeps whatever the
        // layout gives it and gets no click listener.
        if (!TextUtils.isEmpty(negative)) {
            Button button2 = ((Button) root.findViewById(android.R.id.button2));
            button2.setText(negative);
            button2.setOnClickListener(this);
            button2.setTag(DialogInterface.BUTTON_NEGATIVE);
        }

        return root;
    }

    @Override
    public void onClick(View v) {
        if (buttonListener != null) {
            String id = getArguments().getString(ARG_ID);
            // The cast relies on the tag set in onCreateView, e.g. BUTTON_POSITIVE (-1) or
            // BUTTON_NEGATIVE (-2).
            int buttonId = (int) v.getTag();
            // A null ARG_ID is reported as "alert_default_id". A true return keeps the dialog
            // open; false dismisses it.
            if (!buttonListener.onButtonClicked(id != null ? id : "alert_default_id",
                    getArguments(), buttonId)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public interface ButtonClickListener {
        boolean onButtonClicked(String id, Bundle args, int which);
    }

}
