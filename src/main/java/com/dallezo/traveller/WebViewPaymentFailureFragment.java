/*
 * Shows the failure screen after a web-view payment, with the toolbar hidden. The hosting context
 * must implement OnPaymentFailedClickListener, or onAttach throws. onCreate reads the
 * PaymentSuccess from "ARG_PAYMENT_DATA", and onCreateView shows its message when non-empty. Retry
 * calls restartPayment, and tapping the action label calls sendEmail with that label's text.
 */
package com.dallezo.traveller;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.model.PaymentSuccess;
import com.dallezo.traveller.ui.PaymentFailedFragment;

import org.parceler.Parcels;

public class WebViewPaymentFailureFragment extends PaymentFailedFragment {

    public static String TAG = "WebViewPayFailure";
    private PaymentSuccess paymentData;
    private OnPaymentFailedClickListener listener;


    /**
     * args must hold a "ARG_PAYMENT_DATA" parcel, since onCreate unwraps it and onCreateView reads
     * its message.
     */
    public static WebViewPaymentFailureFragment newInstance(Bundle args) {
        WebViewPaymentFailureFragment fragment = new WebViewPaymentFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The ClassCastException is rethrown with the host class name so a missing interface
            // is easy to spot.
            listener = (OnPaymentFailedClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnPaymentFailedClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentData = Parcels.unwrap(getArguments().getParcelable("ARG_PAYMENT_DATA"));
    }

    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_failure, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("Payment Failed");
        // The toolbar is configured but never shown.
        toolbar.setVisibility(View.GONE);

        // A null or empty message keeps the layout's own text.
        if (!TextUtils.isEmpty(paymentData.message)) {
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(paymentData.message);
        }

        view.findViewById(R.id.retry)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.restartPayment();
                    }
                });
        final TextView actionView = (TextView) view.findViewById(R.id.action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whatever text the label shows when tapped.
                listener.sendEmail(actionView.getText().toString());
            }
        });
        return view;
    }

}
