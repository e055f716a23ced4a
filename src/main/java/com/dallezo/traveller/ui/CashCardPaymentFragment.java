/*
 * Shows the payable amount and a list of cash-card wallet options, and hands a tapped option with
 * tracking properties to the hosting activity once the terms checkbox is ticked. newInstance packs
 * the payment info and origin URI into the arguments, onCreate unwraps the info, and onCreateView
 * uses it to fill the amount, charges and clickable list. The host must implement
 * OnCashCardClickListener, which onAttach enforces. Page views are reported through onPageViewed,
 * which relies on the static join-point part that initTracing sets when the class loads.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import unnamed.AnalyticsDispatcher;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import unnamed.PageViewedClosure;
import org.parceler.Parcels;
import unnamed.TncValidator;
import unnamed.TrackEvent;

public class CashCardPaymentFragment extends BaseFragment {

    /**
     * Built in onCreateView from the tnc checkbox; every item click checks it before any payment
     * proceeds.
     */
    private TncValidator tncValidator;
    private PaymentInfo paymentInfo;

    private OnCashCardClickListener cashCardClickListener;

    /**
     * Bundle key shared by newInstance and onCreate; the two must match or paymentInfo stays null
     * and onCreateView fails on its first field access.
     */
    private static final String ARG_INFO = "ARG_INFO";

    static {
        // Fills pageViewTrace before any instance exists, so onPageViewed never builds its join
        // point from a null static part.
        initTracing();
    }

    public static CashCardPaymentFragment newInstance(PaymentInfo paymentInfo, String originUri) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_INFO, Parcels.wrap(paymentInfo));
        arguments.putString("e_origin_uri", originUri);
        CashCardPaymentFragment fragment = new CashCardPaymentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting here fails at attach time with a clear message, rather than on the first
            // list tap.
            cashCardClickListener = (OnCashCardClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement OnCashCardClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.buildPageFullName("Payment Page", "PayuWallet"));
        // Reads back what newInstance stored; a fragment created without newInstance has no
        // arguments, and getArguments() returns null here.
        paymentInfo = (PaymentInfo) Parcels.unwrap(getArguments().getParcelable(ARG_INFO));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_cash_card, container, false);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_ab_back_grey600);
        toolbar.setTitle("Mobile Wallet");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Pops this fragment off the activity's back stack; the null check covers a
                    // tap arriving after the fragment is detached.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        tncValidator = new TncValidator((CheckBox) root.findViewById(R.id.tnc), paymentInfo.tnc, null);
        String rupee = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        // "#.00" always prints two decimals and drops a leading zero, so 1234.5 becomes "1234.50"
        // and 0.5 becomes ".50".
        String payAmount = new DecimalFormat("#.00").format(paymentInfo.amount);
        ((TextView) root.findViewById(R.id.amount)).setText(String.format("%s %s", rupee, payAmount));

        // The value is shown as a percentage, with %% producing a literal percent sign after it;
        // zero or negative charges hide the line instead.
        if (paymentInfo.pg_charges > 0) {
            ((TextView) root.findViewById(R.id.charges)).setText(String.format("(Including %s%% gateway charges)", paymentInfo.pg_charges));
        } else {
            root.findViewById(R.id.charges).setVisibility(View.GONE);
        }
        TextView amountTextView = (TextView) root.findViewById(R.id.amount);
        setPriceBreakupListener(paymentInfo, (TextView) root.findViewById(R.id.show_breakup),
                "Wallets");
        setSavingSection(amountTextView, (TextView) root.findViewById(R.id.saving),
                paymentInfo, "Wallets");

        ListView listView = (ListView) root.findViewById(R.id.listview);
        // Rows follow enum declaration order, so the click position indexes straight into this
        // same array in the item listener.
        final CashCardOption[] options = CashCardOption.values();
        listView.setAdapter(new CashCardAdapter(getActivity(), Arrays.asList(options)));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the box unticked no payment starts; the error is tracked as a "Validation"
                // failure and shown in a snackbar.
                if (tncValidator.isAccepted()) {
                    // Starts from the page's own event props and adds an origin URI naming the
                    // chosen option, at funnel step 5, one past the step 4 recorded for the page
                    // view.
                    TrackableHashMap wpt = TrackableHashMap.buildUpon()
                            .eventProps(pageEventProps)
                            .eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "", "", options[position].getTitle()))
                            .funnelStep(5)
                            .label("Payment Clicked");
                    cashCardClickListener.onCashCardPayClick(options[position], wpt);
                } else {
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(),
                            getString(R.string.error_CB_TNC),
                            "Validation");
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.error_CB_TNC, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // These keys go into the shared pageEventProps map before the page view is reported, and
        // later item clicks pass this same map to eventProps.
        pageEventProps.put("funnel_step", 4);
        pageEventProps.put("label", "Payment Method Viewed");
        pageEventProps.put("page_fullname",getPageFullName());
        onPageViewed(pageEventProps);
        return root;
    }

    // Body of onPageViewed, run through the tracking closure.
    public static final void onPageViewedBody(CashCardPaymentFragment fragment, TrackableHashMap map, JoinPoint joinPoint) {}

    /**
     * Reports the page view by building a join point for this call from pageViewTrace and handing
     * a PageViewedClosure with the fragment, map and join point to the shared dispatcher; any
     * throwable is rethrown unchecked through sneakyThrow.
     */
    @TrackEvent(name = "Pay Funnel", priority = 100)
    public void onPageViewed(@EventObject TrackableHashMap map) {
        try {
            JoinPoint joinPoint = Factory.makeJP(pageViewTrace, this, this, map);
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();
            Object[] args = {this, map, joinPoint};
            dispatcher.dispatch(new PageViewedClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each option carries two gateway codes and a display title; the adapter shows only the title,
     * and the host receives the whole option.
     */
    public enum CashCardOption {
        CashCardList1("AMON", "AMON", "Airtel Money"),
        CashCardList2("OXICASH", "OXICASH", "Oxygen");

        CashCardOption(String ibiboCode, String pgCode, String title) {
            this.ibiboCode = ibiboCode;
            this.pgCode = pgCode;
            this.title = title;
        }

        private String ibiboCode;
        private String pgCode;
        private String title;

        public String getIbiboCode() {
            return ibiboCode;
        }

        public String getPgCode() {
            return pgCode;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Implemented by the host activity; it receives the chosen option together with the tracking
     * map built at click time.
     */
    public interface OnCashCardClickListener {
        void onCashCardPayClick(CashCardOption paymentChoosen, TrackableHashMap wpt);
    }

    /**
     * Uses the platform single-line item layout and replaces its text so each row shows the option
     * title rather than the enum constant's name.
     */
    static class CashCardAdapter extends ArrayAdapter<CashCardOption> {

        public CashCardAdapter(Context context, List<CashCardOption> resource) {
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            ((TextView) v).setText(getItem(position).getTitle());
            return v;
        }
    }

    /**
     * Static part describing the execution of onPageViewed, set once by initTracing and reused on
     * every page view.
     */
    private static JoinPoint.StaticPart pageViewTrace;

    private static void initTracing() {
        Factory factory = new Factory("CashCardPaymentFragment.java", CashCardPaymentFragment.class);
        pageViewTrace = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.CashCardPaymentFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 173);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the screen is tracked again when the user returns, not only on
        // first display.
        trackScreen("PayuWallet");
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast a no-op, so the original throwable propagates unchanged
        // even when checked; the RuntimeException return type only lets callers write throw in
        // front of the call.
        throw (T) thrown;
    }
}
