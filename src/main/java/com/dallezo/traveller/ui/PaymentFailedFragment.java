/*
 * Shows a payment-failure screen: newInstance packs the payment info, reason and error code into
 * arguments, onCreate reads them back, and onCreateView builds the screen and reports the failure
 * to analytics. The host activity must implement OnPaymentFailedClickListener, which onAttach
 * checks; taps on retry and on the message link are handed to it. Page-view tracking goes through
 * onPageViewed, which packs the property map and a join point into a closure for
 * AnalyticsDispatcher.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import unnamed.PageViewedClosure;
import org.parceler.Parcels;
import unnamed.TrackEvent;

public class PaymentFailedFragment extends BaseFragment {
    /**
     * Static descriptor of onPageViewed, filled once when the class loads and passed to each
     * tracking call.
     */
    private static JoinPoint.StaticPart pageViewedPart = null;
    private String reason;
    private String errorCode;
    private OnPaymentFailedClickListener listener;
    private PaymentInfo paymentInfo;

    public interface OnPaymentFailedClickListener {
        void sendEmail(String str);

        void restartPayment();
    }

    public static final void trackPageView(PaymentFailedFragment fragment, TrackableHashMap evenProps, JoinPoint thisJoinPoint) {
    }

    static {
        PaymentFailedFragment.initJoinPoints();
    }

    /**
     * Describes onPageViewed by its name, declaring class, parameter type and name, and void
     * return for the join points built below.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PaymentFailedFragment.java", PaymentFailedFragment.class);
        pageViewedPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.PaymentFailedFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 118);
    }

    /**
     * Wraps the fragment, the properties and a join point in a PageViewedClosure and hands it to
     * AnalyticsDispatcher.track along with the "Pay Funnel" event metadata.
     */
    @TrackEvent(name = "Pay Funnel", code = 100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {
        try {
            JoinPoint joinPoint = Factory.makeJP(pageViewedPart, this, this, evenProps);
            AnalyticsDispatcher.aspectOf().track(new PageViewedClosure(new Object[]{this, evenProps, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows whatever the tracking advice throws without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The keys used here must match the ones onCreate reads; a null reason leaves the default
     * message text.
     */
    public static PaymentFailedFragment newInstance(PaymentInfo info, String reason, String errorCode) {
        Bundle args = new Bundle();
        args.putParcelable("ARG_INFO", Parcels.wrap(info));
        args.putString("arg_reason", reason);
        args.putString("arg_error_code", errorCode);
        PaymentFailedFragment fragment = new PaymentFailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails early with a clearer message when the host does not implement the listener, since
        // the retry and message-us buttons call it without checking.
        try {
            this.listener = (OnPaymentFailedClickListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement OnPaymentFailedClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the page name before onCreateView reads getPageFullName for tracking and the error
        // report.
        setPageName(Autils.joinPath("Payment Page", "Failure"));
        this.reason = getArguments().getString("arg_reason");
        this.errorCode = getArguments().getString("arg_error_code");
        this.paymentInfo = (PaymentInfo) Parcels.unwrap(getArguments().getParcelable("ARG_INFO"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_payment_failed, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Removes the back arrow, so the screen offers only the retry and message actions.
        toolbar.setNavigationIcon(null);
        toolbar.setTitle("Payment Failed");
        // An empty or null reason keeps the layout's default message.
        if (!TextUtils.isEmpty(this.reason)) {
            ((TextView) view.findViewById(R.id.tvMessage)).setText(this.reason);
        }
        view.findViewById(R.id.tv_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                PaymentFailedFragment.this.listener.restartPayment();
            }
        });
        // The link's displayed text is what gets passed to sendEmail.
        final TextView messageView = (TextView) view.findViewById(R.id.tv_message_us);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                PaymentFailedFragment.this.listener.sendEmail(messageView.getText().toString());
            }
        });
        // Marks this as funnel step 6, with the failure reason as the error message, before the
        // page view is sent.
        pageViewProps.put("funnel_step", 6);
        pageViewProps.put("label", "Payment Failed");
        pageViewProps.put("page_fullname", getPageFullName());
        pageViewProps.put("error_msg", this.reason);
        onPageViewed(pageViewProps);
        // Also reports the failure with its reason and error code, tagged "Server Error", with an
        // origin URI built from the page name alone.
        PaymentActivity.sendErrorAnalytics(Autils.getEventOriginUri(getPageFullName(), "", "", ""),
                getPageFullName(), this.reason, this.errorCode, "Server Error");
        return view;
    }
}
