/*
 * Shows a wallet payment screen for one PaymentInfo. newInstance wraps the info into the
 * arguments, and onCreate unwraps it. onCreateView renders the amount, the gateway-charge note,
 * the converted amount and any offer, then records a page view. Pressing pay checks the terms
 * checkbox through TncValidator. If it passes, the host activity (which must implement
 * OnPaytmClickListener) receives event properties for funnel step 5; otherwise an error is tracked
 * and a snackbar is shown. The help icon is wired only when offer text exists, and it then shows
 * the offer terms as a tooltip.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;
import unnamed.PaytmPageViewedClosure;
import unnamed.TncValidator;
import unnamed.TrackEvent;

public class PaytmPaymentFragment extends BaseFragment implements View.OnClickListener {

    private OnPaytmClickListener mListener;
    private PaymentInfo paymentInfo;
    /**
     * Created in onCreateView around the layout's checkbox and used by onClick, so pay clicks
     * depend on the view having been built.
     */
    private TncValidator tncChecker;

    public interface OnPaytmClickListener {
        /**
         * Receives a map already set to funnel step 5 and the "Payment Clicked" label, ready for
         * the host to track.
         */
        void onPaytmPayClick(TrackableHashMap eventProps);
    }

    public static PaytmPaymentFragment newInstance(PaymentInfo paymentInfo, String originUri) {
        Bundle args = new Bundle();
        // Parceler wrapping lets PaymentInfo travel in the bundle; onCreate unwraps it with the
        // same ARG_INFO key.
        args.putParcelable("ARG_INFO", Parcels.wrap(paymentInfo));
        args.putString("e_origin_uri",originUri);
        PaytmPaymentFragment fragment = new PaytmPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.buildPageFullName("Payment Page", "PaytmWallet"));
        paymentInfo = Parcels.unwrap(getArguments().getParcelable("ARG_INFO"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without the interface fails at attach time, not on the first pay click.
            mListener = (OnPaytmClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnPaytmClickListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_paytm, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setTitle("Paytm");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A navigation click can arrive after the fragment has detached, when
                // getActivity() returns null.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        tncChecker = new TncValidator((CheckBox) view.findViewById(R.id.tnc_check), paymentInfo.tnc, null);
        String currencyName = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // For example, an amount of 499.5 shows as 499.50; the integer digits are optional, so 0.5
        // shows as .50.
        String formattedAmount = decimalFormat.format(paymentInfo.amount);
        ((TextView) view.findViewById(R.id.amount)).setText(String.format("%s %s", currencyName, formattedAmount));
        // %s prints the charge as it is stored, and %% prints a literal percent sign. A charge of
        // zero or less hides the note entirely.
        if (paymentInfo.pg_charges > 0) {
            ((TextView) view.findViewById(R.id.included_txt)).setText(String.format("(Including %s%% gateway charges)", paymentInfo.pg_charges));
        } else {
            view.findViewById(R.id.included_txt).setVisibility(View.GONE);
        }

        // This is the same view as the amount text set above, handed to the inherited helper as
        // the total.
        TextView totalAmount = (TextView) view.findViewById(R.id.amount);
        showConvertedAmount(paymentInfo, (TextView) view.findViewById(R.id.convertedAmount),"Wallets");
        showConvertedAmountText(totalAmount, (TextView) view.findViewById(R.id.convertedAmountText), paymentInfo, "Wallets");

        View offerLayout = view.findViewById(R.id.offerLayout);
        TextView discountMsg = (TextView) view.findViewById(R.id.offerMessage);
        // The offer block needs both paytmInfo and non-empty discount text; otherwise the whole
        // offer layout is removed.
        if (paymentInfo.paytmInfo != null && !TextUtils.isEmpty(paymentInfo.paytmInfo.discountText)) {
            discountMsg.setText(paymentInfo.paytmInfo.discountText);
            // The help listener is set only in this branch, so onClick's help case can read
            // paytmInfo without a null check.
            view.findViewById(R.id.help).setOnClickListener(this);
        } else {
            offerLayout.setVisibility(View.GONE);
        }

        view.findViewById(R.id.pay_button).setOnClickListener(this);
        // Step 4 marks that a payment method was viewed. The pay click later builds on this map
        // and moves it to step 5.
        pageEventProps.put("funnel_step", 4);
        pageEventProps.put("label", "Payment Method Viewed");
        pageEventProps.put("page_fullname", getPageFullName());
        onPageViewed(pageEventProps);
        return view;
    }

    /**
     * Static description of onPageViewed, built once when the class loads and combined with each
     * call's arguments into a join point.
     */
    private static JoinPoint.StaticPart pageViewedJoinPoint;

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("PaytmPaymentFragment.java", PaytmPaymentFragment.class);
        pageViewedJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.PaytmPaymentFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 130);
    }

    static {
        initJoinPoints();
    }

    // Body of onPageViewed, run through the tracking closure.
    public static final void onPageViewedBody(PaytmPaymentFragment fragment, TrackableHashMap evenProps, JoinPoint joinPoint) {}

    /**
     * Packs the fragment, the map and a join point into a closure for the shared
     * AnalyticsDispatcher. Its body method does nothing itself, and any Throwable is rethrown
     * unchanged.
     */
    @TrackEvent(name="Pay Funnel", type=100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {
        try {
            PaytmPageViewedClosure container = new PaytmPageViewedClosure(new Object[]{this, evenProps, Factory.makeJP(pageViewedJoinPoint, this, this, evenProps)});
            AnalyticsDispatcher.getInstance().trackEvent(container.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_button) {
            // The terms checkbox must pass before the host is told to pay.
            if (tncChecker.isValid()) {
                // Starts from the page's event properties and sets funnel step 5 and the label;
                // the origin uri is built from the button's own text.
                TrackableHashMap eventProps = TrackableHashMap.buildUpon().eventProps(pageEventProps)
                        .eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "", "", ((Button) v).getText().toString()))
                        .funnelStep(5)
                        .label("Payment Clicked");
                mListener.onPaytmPayClick(eventProps);
            } else {
                // A failed terms check is tracked as a Validation error with the same message the
                // snackbar shows.
                PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), getString(R.string.terms_error), "Validation");
                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.terms_error, Snackbar.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.help) {
            UtilFunctions.showTooltip(getContext(), v, paymentInfo.paytmInfo.offerTnc);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on each resume, so it fires again after returning from another
        // screen.
        trackScreen("PaytmWallet");
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where it is called, letting a checked throwable escape
        // undeclared; the method never returns normally.
        throw (T) thrown;
    }

}
