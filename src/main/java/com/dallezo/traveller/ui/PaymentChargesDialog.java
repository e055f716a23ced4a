/*
 * Dialog that reads a top and a bottom message from its arguments in onCreate and leaves building
 * its view to the base dialog class.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PaymentChargesDialog extends BaseDialogFragment {
    private String topMessage;
    private String bottomMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.topMessage = getArguments().getString("TOP_MESSAGE");
        this.bottomMessage = getArguments().getString("BOTTOM_MESSAGE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
