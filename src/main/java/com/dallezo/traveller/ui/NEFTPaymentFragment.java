/*
 * Shows NEFT bank-transfer details for a payment: the amount, the failure and pending text, and a
 * two-page pager with a transfer ID and a reference note built from the trip id. The PaymentInfo
 * arrives Parceler-wrapped in the arguments from newInstance and is unwrapped in onViewCreated.
 * That method also fills eventProps and sends a funnel page-view event through onPageViewed and
 * the analytics dispatcher. The toolbar's back arrow pops the activity's fragment back stack.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.SlidingTabLayout;
import com.dallezo.traveller.view.TTTextView;

import java.text.DecimalFormat;

import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.AnalyticsDispatcher;
import unnamed.OnPageViewedClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;
import android.support.v4.view.PagerAdapter;

public class NEFTPaymentFragment extends BaseFragment {

    private TTTextView amountText;
    private TTTextView referenceText;
    private PaymentInfo paymentInfo;

    public static NEFTPaymentFragment newInstance(PaymentInfo paymentInfo, String eventOrigin) {
        NEFTPaymentFragment fragment = new NEFTPaymentFragment();
        // The bundle is sized for its two entries; "ARG_INFO" is unwrapped with Parcels.unwrap
        // under the same key in onViewCreated.
        Bundle args = new Bundle(2);
        args.putString("e_origin_uri", eventOrigin);
        args.putParcelable("ARG_INFO", Parcels.wrap(paymentInfo));
        fragment.setArguments(args);
        return fragment;
    }

    public NEFTPaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page name is set here so it exists when onViewCreated puts it into eventProps.
        setPageName(Autils.buildPageName("Payment Page", "NEFT"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_neft_payment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_payment);
        toolbar.setNavigationIcon(R.drawable.ic_back_red);
        toolbar.setTitle("NEFT INFORMATION");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity() is null.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        view.findViewById(R.id.text_need_help).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the arguments from newInstance; without them getArguments() is null.
        paymentInfo = Parcels.unwrap(getArguments().getParcelable("ARG_INFO"));
        amountText = (TTTextView) view.findViewById(R.id.text_amount);
        referenceText = (TTTextView) view.findViewById(R.id.text_reference_id);

        bindPaymentFailedText(paymentInfo, (TextView) view.findViewById(R.id.text_pay_failed), "NEFT");
        bindPendingAmount(amountText, (TextView) view.findViewById(R.id.text_pending_amount), paymentInfo, "NEFT");
        // When NEFT is not available for this payment, the amount text is replaced with the
        // currency name and amountActual to two decimals. For example, 1234.5 gives "1234.50", and
        // 0.5 gives ".50" because "#.00" shows no leading zero.
        if (!PaymentActivity.isPaymentMethodAvailable(paymentInfo, "NEFT")) {
            String amount = new DecimalFormat("#.00").format(paymentInfo.amountActual);
            amountText.setText(UtilFunctions.getCurrencyName(getActivity(), paymentInfo.currency)
                    + " " + amount);
        }
        ViewPager paymentPager = (ViewPager) view.findViewById(R.id.view_pager_payment);
        paymentPager.setAdapter(new PaymentPagerAdapter(getContext(), paymentInfo));

        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        tabLayout.setTitleSize(14);
        tabLayout.setFittingChildren(true);
        tabLayout.setViewPager(paymentPager);
        // eventProps comes from BaseFragment, so this funnel event is sent once per view creation.
        eventProps.put("funnel_step", 4);
        eventProps.put("label", "Payment Method Viewed");
        eventProps.put("page_fullname" , getPageName());
        onPageViewed(eventProps);
    }

    /**
     * Null until initJoinPoints runs during class initialization, before any instance can call
     * onPageViewed.
     */
    private static JoinPoint.StaticPart onPageViewedJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory joinPointFactory = new Factory("NEFTPaymentFragment.java", NEFTPaymentFragment.class);
        onPageViewedJoinPoint = joinPointFactory.makeSJP("method-execution", joinPointFactory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.NEFTPaymentFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 106);
    }



    public static final void trackPageViewed(NEFTPaymentFragment paymentFragment, TrackableHashMap trackableHashMap, JoinPoint joinPoint) {

    }

    // Runs the page view through the analytics aspect, which then calls trackPageViewed
    @TrackEvent(name = "Pay Funnel", level = 100)
    public void onPageViewed(@EventObject TrackableHashMap map) {

        JoinPoint joinPoint = null;
        try {
            // The join point is rebuilt on every call from the static part; any Throwable leaves
            // unchanged through rethrow.
            joinPoint = Factory.makeJP(onPageViewedJoinPoint, this, this, map);
            AnalyticsDispatcher.aspectOf().trackEvent(new OnPageViewedClosure(new Object[]{this, map, joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen view is tracked on every resume, separately from the funnel event sent in
        // onViewCreated.
        trackScreenView("NEFT");
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass through
        // without a throws clause; nothing is ever returned.
        throw (T) thrown;
    }

    public class PaymentPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private PaymentInfo paymentInfo;

        public PaymentPagerAdapter(Context context, PaymentInfo info) {
            inflater = LayoutInflater.from(context);
            paymentInfo = info;
        }

        /**
         * Pages 0 and 1 are inflated, added to the container and returned as their own key, which
         * is why isViewFromObject compares identity and destroyItem casts back to View. Trip id
         * 1234 gives "HTPL1234" on page 0. getCount is 2, so the default branch is not reached by
         * the pager.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object layout;
            switch (position) {
                case 0:
                    layout = inflater.inflate(R.layout.layout_payment_transfer, container, false);
                    ((TextView) ((View) layout).findViewById(R.id.text_payments_id))
                            .setText("HTPL" + paymentInfo.tripId);
                    container.addView((View) layout);
                    break;
                case 1:
                    layout = inflater.inflate(R.layout.layout_payment_reference, container, false);
                    ((TextView) ((View) layout).findViewById(R.id.text_reference_id))
                            .setText(getString(R.string.note_reference_id, paymentInfo.tripId));
                    container.addView((View) layout);
                    break;
                default:
                    layout = super.instantiateItem(container, position);
                    break;
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from resources; any other position gets null.
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.title_payment_transfer);
                    break;
                case 1:
                    title = getResources().getString(R.string.title_payment_reference);
                    break;
            }

            return title;
        }
    }
}
