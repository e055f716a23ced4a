/*
 * Shows the confirmation screen after a payment has gone through. onCreate reads the transaction
 * details from the argument bundle and marks the host activity's result as OK. onCreateView fills
 * in the receipt, wires up the continue button and the optional trip-feedback card, and then
 * reports analytics. Both the continue button and a feedback choice call back into the host
 * activity, which must implement OnPaymentSuccessClickListener; onAttach checks this. Two per-trip
 * integer preferences, each keyed by a prefix plus tripId, gate one-off behaviour: one hides the
 * feedback card once a score is sent, and the other stops onPurchased from running again once its
 * body has stored 1.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;
import unnamed.PaymentSuccessPageViewedClosure;
import unnamed.PaymentSuccessPurchasedClosure;
import unnamed.TrackEvent;

public class PaymentSuccessFragment extends BaseFragment {

    private String txnId;
    /**
     * Held as a long, so the formatted receipt amount always ends in .00.
     */
    private long amount;
    private OnPaymentSuccessClickListener listener;
    private String payMethod;
    private String currency;
    /**
     * May be null when the bundle has no discount info; onCreateView checks for null before
     * reading any field.
     */
    private PaymentInfo.CardDiscountInfo cardDiscountInfo;
    /**
     * Forms part of both per-trip preference keys and the feedback form path.
     */
    protected int tripId;

    /**
     * Implemented by the host activity. onContinueClicked is called by the continue button and
     * also just before the feedback form opens.
     */
    public interface OnPaymentSuccessClickListener {
        void onContinueClicked();
    }

    /**
     * Uses the caller's bundle as it is, so it must carry the arg_* keys read in onCreate. A
     * missing string comes back as null, and a missing long or int comes back as 0.
     */
    public static PaymentSuccessFragment newInstance(Bundle args) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here when the fragment attaches,
            // not later at the first click.
            listener = (OnPaymentSuccessClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnPaymentSuccessClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page name is set before onCreateView, which copies it into the event properties.
        setPageFullName(Autils.buildPageFullName("Payment Page", "Confirmation"));
        txnId = getArguments().getString("arg_txnid");
        amount = getArguments().getLong("arg_amount_value");
        currency = getArguments().getString("arg_currency");
        payMethod = getArguments().getString("arg_pay_method");
        cardDiscountInfo = Parcels.unwrap(getArguments().getParcelable("arg_card_discount_info"));
        tripId = getArguments().getInt("arg_trip_id");
        // Sets RESULT_OK on the host with its own launch intent as soon as the fragment is
        // created, whether or not continue is ever pressed.
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_payment_success, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Clearing the navigation icon leaves the toolbar with no back arrow on this screen.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("Payment Successful");
        String currencyName = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        // For example, 1500 formats as 1500.00. Zero formats as .00 because the integer digits in
        // the pattern are optional.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String formattedAmount = decimalFormat.format(amount);
        ((TextView) view.findViewById(R.id.paid_amount)).setText(String.format("%s %s", currencyName, formattedAmount));
        ((TextView) view.findViewById(R.id.txn_id)).setText(txnId);
        ((TextView) view.findViewById(R.id.pay_method)).setText(payMethod);
        TextView extraInfo = (TextView) view.findViewById(R.id.extra_info);
        // The extra line appears only when a discount was applied: isLastPayment chooses
        // discountMessage, otherwise offerMessage is used. When there is no info, GONE removes the
        // line from the layout.
        if (cardDiscountInfo != null && cardDiscountInfo.discountApplied) {
            if (cardDiscountInfo.isLastPayment)
                extraInfo.setText(cardDiscountInfo.discountMessage);
            else
                extraInfo.setText(cardDiscountInfo.offerMessage);
        } else {
            extraInfo.setVisibility(View.GONE);
        }
        View continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContinueClicked();
            }
        });
        // Funnel step 6 comes after step 5, which the payment method screens send on the pay
        // click. The same map feeds both tracking calls below.
        pageEventProps.put("funnel_step", 6);
        pageEventProps.put("label", "Payment Success");
        pageEventProps.put("page_fullname", getPageFullName());
        // The card shows only while the stored value is 0. launchFeedbackForm stores 1, so once a
        // score is sent the card stays hidden for that trip.
        if(PrefUtils.getIntValue(getContext(), "KEY_TRIP_FEEDBACK"+tripId)==0) {
            View feedbackCard = view.findViewById(R.id.tripFeedbackCard);
            feedbackCard.setVisibility(View.VISIBLE);
            TextView textView = (TextView) view.findViewById(R.id.feedbackPromptTV);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.feedbackRG);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The promoter score is the 1-based position of the checked option.
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        // i is the checked button's view id, so the loop turns it into a child
                        // index.
                        if (radioGroup.getChildAt(j).getId() == i) {
                            listener.onContinueClicked();
                            // For example, checking the third button (index 2) sends a score of 3.
                            launchFeedbackForm(j + 1);
                            break;
                        }
                    }
                }
            });
        }
        // onPurchased runs only while this key is below 1, and its body then stores 1, so later
        // views of the same trip skip it.
        if(PrefUtils.getIntValue(getContext(), "KEY_FB_LEVEL_ACHIEVED"+tripId)<1) {
            onPurchased(pageEventProps);
        }
        // The page view is reported on every onCreateView, unlike the purchase event.
        onPageViewed(pageEventProps);
        return view;
    }

    /**
     * Static descriptions of the two tracked methods. Each call combines one of them with the
     * fragment and the event map to form the join point that goes into its closure.
     */
    private static JoinPoint.StaticPart purchasedJoinPoint;
    private static JoinPoint.StaticPart pageViewedJoinPoint;

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("PaymentSuccessFragment.java", PaymentSuccessFragment.class);
        purchasedJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "onPurchased", "com.dallezo.traveller.ui.PaymentSuccessFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 162);
        pageViewedJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.PaymentSuccessFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 169);
    }

    static {
        // Runs when the class loads, so both static parts exist before any instance can call the
        // tracked methods.
        initJoinPoints();
    }

    // Body of onPurchased, run through the tracking closure.
    public static final void onPurchasedBody(PaymentSuccessFragment fragment, TrackableHashMap evenProps, JoinPoint joinPoint) {
        // Uses fragment.getContext(), so it needs the fragment to still be attached when the
        // dispatcher runs it.
        PrefUtils.saveInt(fragment.getContext(), "KEY_FB_LEVEL_ACHIEVED" + fragment.tripId, 1);
    }

    /**
     * Packs the fragment, the map and a join point into a closure and passes it to the shared
     * AnalyticsDispatcher. Any Throwable from that path is rethrown unchanged through rethrow.
     */
    @TrackEvent(name="fb_mobile_purchase", type=101)
    public void onPurchased(@EventObject TrackableHashMap evenProps) {
        try {
            PaymentSuccessPurchasedClosure container = new PaymentSuccessPurchasedClosure(new Object[]{this, evenProps, Factory.makeJP(purchasedJoinPoint, this, this, evenProps)});
            AnalyticsDispatcher.getInstance().trackEvent(container.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Body of onPageViewed, run through the tracking closure.
    public static final void onPageViewedBody(PaymentSuccessFragment fragment, TrackableHashMap evenProps, JoinPoint joinPoint) {}

    /**
     * Follows the same closure path as onPurchased, but its body method does nothing itself.
     */
    @TrackEvent(name="Pay Funnel", type=100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {
        try {
            PaymentSuccessPageViewedClosure container = new PaymentSuccessPageViewedClosure(new Object[]{this, evenProps, Factory.makeJP(pageViewedJoinPoint, this, this, evenProps)});
            AnalyticsDispatcher.getInstance().trackEvent(container.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Stores the feedback flag before opening the form, so the card stays hidden even if the
     * browser is closed at once. The trip id replaces {p1} in the path, and the score is added as
     * the promoter_score query parameter.
     */
    public void launchFeedbackForm(int score) {
        PrefUtils.saveInt(getContext(), "KEY_TRIP_FEEDBACK" + tripId, 1);
        String formUrl = "https://booking-portal.example/requested_trips/{p1}/postbooking_trip_feedbacks/new".replace("{p1}", String.valueOf(tripId));
        formUrl += "?promoter_score=" + score;
        LogUtils.debug("PaymentSuccessFragment", "launchFeedbackForm: " + formUrl);
        // The in-app browser reads its title from heading_view and the page address from
        // tag_webview_url.
        Intent i = new Intent(getContext(), InAppBrowserActivity.class);
        i.putExtra("heading_view","Trip Feedback");
        i.putExtra("tag_webview_url", formUrl);
        startActivity(i);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the unchecked cast lets a
        // checked throwable leave without a throws clause. The method never returns; callers write
        // throw rethrow(...) only to satisfy flow analysis.
        throw (T) thrown;
    }
}
