/*
 * Reject variant of CustomDialog: it inflates its own layout and relies on the base class's
 * setupViews to fill it. Its Builder passes a fresh RejectDialog to buildInto, so the base
 * builder's configuration applies to it, and onResume widens the window to full width.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class RejectDialog extends CustomDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(2131427508, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Takes the same constructor arguments as CustomDialog.Builder; only the dialog instance it
     * builds differs.
     */
    public static class Builder extends CustomDialog.Builder {

        public Builder( Context context, int message, String title, String subtitle) {
            super(context, message, title, subtitle);
        }

        @Override
        public CustomDialog build() {

            return buildInto(new RejectDialog());
        }
    }

    @Override
    public void onResume() {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }
}
