/*
 * Shows payment method choices under a toolbar whose close icon acts as back, and forwards a
 * netbanking selection to the host activity. onAttach requires the activity to implement
 * PaymentOptionListener. onViewCreated wires the netbanking view to pass this fragment's own
 * arguments on unchanged, and onDetach drops the listener.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallezo.traveller.R;

public class EBSPaymentOptionsFragment extends BaseFragment {

    private PaymentOptionListener listener;

    public static EBSPaymentOptionsFragment newInstance(Bundle bundle) {
        EBSPaymentOptionsFragment fragment = new EBSPaymentOptionsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_options, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setTitle("PAYMENT");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap arriving after the fragment has left its activity.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.netbanking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes on the bundle this fragment was created with, so the host receives the
                // same trip and payment details it supplied.
                listener.onOptionSelected(getArguments());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        logScreenView("PaymentOptions");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with a ClassCastException if the activity does not implement
            // PaymentOptionListener.
            listener = (PaymentOptionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnPaymentClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer references the activity after detaching.
        listener = null;
    }

    /**
     * Implemented by the host activity to continue the payment with the chosen option's arguments.
     */
    public interface PaymentOptionListener {
        void onOptionSelected(Bundle args);
    }
}
