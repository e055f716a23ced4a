/*
 * Shows the confirmation screen after a payment made through a web view, built from a
 * PaymentSuccess object passed in the fragment arguments. onCreate unwraps the payment, copies its
 * trip id into the inherited tripId and marks the host activity's result as OK. onCreateView then
 * fills in the amount, order id, payment mode and any discount. It wires the home button, and the
 * optional rating row, to the host's OnPaymentSuccessClickListener. It also fills the inherited
 * trackData map and calls onPurchased unless a saved per-trip level is already at least 1.
 */
package com.dallezo.traveller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallezo.traveller.model.PaymentSuccess;
import com.dallezo.traveller.ui.PaymentSuccessFragment;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;

import org.parceler.Parcels;

public class WebViewPaymentSuccessFragment extends PaymentSuccessFragment {
    private PaymentSuccess payment;
    /**
     * Host activity cast in onAttach; both the home button and a rating pick call
     * onContinueClicked on it.
     */
    private OnPaymentSuccessClickListener listener2;

    public static WebViewPaymentSuccessFragment newInstance2(Bundle args) {
        WebViewPaymentSuccessFragment fragment = new WebViewPaymentSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener; otherwise the cast fails at attach time and is
            // rethrown with a message naming the host class.
            listener2 = (OnPaymentSuccessClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement OnPaymentSuccessClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a parcel under "ARG_PAYMENT_DATA"; if they do not, later reads
        // of payment fail on null.
        payment = (PaymentSuccess) Parcels.unwrap(getArguments().getParcelable("ARG_PAYMENT_DATA"));
        // tripId is an inherited field, set here so superclass code sees the trip of this payment.
        tripId = payment.requestedTripId;
        // Passes the activity's own launch intent back as the result data along with RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View paymentSuccessFragment = inflater.inflate(R.layout.fragment_web_view_payment_success, container, false);
        Toolbar tbPaymentSuccess = (Toolbar) paymentSuccessFragment.findViewById(R.id.tbPaymentSuccess);
        tbPaymentSuccess.setNavigationIcon(null);
        tbPaymentSuccess.setTitle("Payment Successful");
        // The toolbar is configured but then hidden, so neither the title nor the removed
        // navigation icon is shown.
        tbPaymentSuccess.setVisibility(View.GONE);
        String currencyName = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        // "#.00" always prints two decimals but has no required integer digit: 1500 becomes
        // "1500.00", 1234.567 becomes "1234.57" and 0.5 becomes ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String formattedAmount = decimalFormat.format(payment.amount);
        ((TextView) paymentSuccessFragment.findViewById(R.id.tvAmountPaid)).setText(String.format("%s %s", currencyName, formattedAmount));

        ((TextView) paymentSuccessFragment.findViewById(R.id.tvOrderId)).setText(payment.merchantId);
        String mode = "";
        // Only the codes CC and DC are spelled out, in any letter case; every other mode string is
        // shown exactly as received.
        if ("CC".equalsIgnoreCase(payment.mode)) {
            mode = "Credit Card";
        } else if ("DC".equalsIgnoreCase(payment.mode)) {
            mode = "Debit Card";
        } else {
            mode = payment.mode;
        }

        ((TextView) paymentSuccessFragment.findViewById(R.id.tvMode)).setText(mode);
        TextView tvDiscountCoupon = (TextView) paymentSuccessFragment.findViewById(R.id.tvDiscountCoupon);
        // A discount of zero or less hides the message; a positive one is printed through
        // String.valueOf after "Rs ".
        if (payment.discount > 0) {
            String discountApplied = "Congrats!\nDiscount of " + "Rs " + String.valueOf(payment.discount) + " has been applied for your trip, which shall reflect in your last installment.";
            tvDiscountCoupon.setText(discountApplied);
        } else {
            tvDiscountCoupon.setVisibility(View.GONE);
        }
        paymentSuccessFragment.findViewById(R.id.btnGoToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener2.onContinueClicked();
            }
        });
        // Funnel step 6 with label "Payment Success" is stored in the inherited trackData map,
        // which is later passed to onPurchased.
        trackData.put("funnel_step", 6);
        trackData.put("label", "Payment Success");
        trackData.put("page_fullname", getPageFullName());
        if (payment.showNps) {
            View llNPS = paymentSuccessFragment.findViewById(R.id.llNPS);
            llNPS.setVisibility(View.VISIBLE);
            final RadioGroup rgRating = (RadioGroup) paymentSuccessFragment.findViewById(R.id.rgRating);
            rgRating.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The rating is the 1-based position of the checked button among the group's
                    // children, so the first button sends 1 and the fourth sends 4.
                    for (int i = 0; i < rgRating.getChildCount(); i++) {
                        if (rgRating.getChildAt(i).getId() == checkedId) {
                            // The host is notified first, then the feedback form is launched with
                            // the rating; the loop stops at the first matching child.
                            listener2.onContinueClicked();
                            launchFeedbackForm(i + 1);
                            break;
                        }
                    }
                }
            });
        }
        // The preference key joins the constant and the trip id, so trip 42 reads
        // "KEY_FB_LEVEL_ACHIEVED42"; onPurchased runs only while that stored value is below 1.
        if ((PrefUtils.getIntValue(getContext(), "KEY_FB_LEVEL_ACHIEVED" + payment.requestedTripId) < 1)) {
            onPurchased(trackData);
        }

        return paymentSuccessFragment;
    }


}
