/*
 * Shows the card payment screen. An outer fragment displays the amount, the gateway-charge note
 * and the toolbar, and it hosts a nested CardInputFragment that collects and checks card details.
 * As digits are typed, a watcher regroups them with dashes, picks the issuer icon and CVV length,
 * and sends each new six-digit prefix to a lookup whose credit or debit answer is cached per
 * prefix. On Pay Now the inner fragment runs the field validators, then the prefix category check,
 * then the terms check, and finally hands the details to a parent-fragment or activity listener.
 * Page views go to AnalyticsDispatcher with a join point built once in a static initializer.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CardInfo;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;
import java.util.HashMap;

import unnamed.AnalyticsDispatcher;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.CardInfoRequest;
import com.payu.india.Payu.PayuUtils;
import unnamed.EventObject;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import unnamed.OnPageViewedClosure;
import org.parceler.Parcels;
import rx.Subscription;
import unnamed.TncValidator;
import unnamed.TrackEvent;

/**
 * Must be hosted by a PaymentActivity, because onActivityCreated casts the activity to read the
 * payment details; only the card category is read back from the argument bundle, in onCreate.
 */
public class CardPaymentFragment extends BaseFragment {

    /**
     * Taken from the host PaymentActivity in onActivityCreated; it is null before then, so
     * displayAmount cannot run any earlier.
     */
    private PaymentInfo paymentInfo;

    /**
     * onCreateView picks the credit title only for the exact string "Credit Card" and treats any
     * other value as debit.
     */
    private String cardCategory;

    /**
     * Set in onCreateView; displayAmount finds the amount, charges, savings and booking views
     * through it.
     */
    private View rootView;

    /**
     * Parcels.wrap lets the model go into a Bundle; the category string later decides the toolbar
     * title and which payment listener the inner fragment calls.
     */
    public static CardPaymentFragment newInstance(PaymentInfo info, String referrer, String cardCategory) {
        Bundle args = new Bundle();

        args.putParcelable("ARG_INFO", Parcels.wrap(info));
        args.putString("e_origin_uri", referrer);
        args.putString("ARG_CARD_CATEGORY", cardCategory);
        CardPaymentFragment fragment = new CardPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageFullName(Autils.buildPageFullName("Payment Page", "CC_DC"));
        // Read here because onCreateView, which runs after onCreate, needs it for the toolbar
        // title.
        cardCategory = getArguments().getString("ARG_CARD_CATEGORY");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        paymentInfo = ((PaymentActivity) getActivity()).getPaymentInfo();

        // Only on a fresh start: after recreation the child fragment manager restores the existing
        // CardInputFragment, and replacing it would swap in a new, empty one.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.input_container,
                    CardInputFragment.newInstance(paymentInfo.tnc, cardCategory), "CardInputFragment").commit();
        }

        // rootView already exists here because onCreateView runs before onActivityCreated.
        refreshAmount();
    }

    private void refreshAmount() {
        displayAmount(paymentInfo.amount);
    }

    /**
     * Formats with the pattern "#.00", so 1500 becomes "1500.00" and the label reads the Rupees
     * currency name followed by that figure. It then shows or hides the gateway-charge note and
     * fills the savings and booking-amount text through updateSavings and updateBookAmount.
     */
    public void displayAmount(long amount) {

        String currencySymbol = UtilFunctions.getCurrencyName(getActivity(), "Rupees");

        String formatter = "#.00";

        String label = new DecimalFormat(formatter).format(amount);

        TextView tv = (TextView) rootView.findViewById(R.id.total_amount);

        tv.setText(String.format("%s %s", currencySymbol, label));

        // pg_charges is printed as a percentage, so 2.5 gives "(Including 2.5% gateway charges)";
        // zero or less hides the label entirely.
        if (paymentInfo.pg_charges > 0.0F) {
            TextView pg_charges_label = (TextView) rootView.findViewById(R.id.pg_charges_label);
            pg_charges_label.setText(String.format("(Including %s%% gateway charges)", paymentInfo.pg_charges));
        } else {
            rootView.findViewById(R.id.pg_charges_label).setVisibility(View.GONE);
        }
        updateSavings(paymentInfo, (TextView) rootView.findViewById(R.id.savings_text), cardCategory);

        updateBookAmount(tv, (TextView) rootView.findViewById(R.id.book_amount_text), paymentInfo, cardCategory);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the mode is set again whenever the user comes back to this
        // screen.
        setPaymentMode("CC_DC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_payment, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setTitle(cardCategory.equals("Credit Card") ? "Credit Card Information" : "Debit Card Information");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment is detached, when getActivity() returns
                // null.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        // Marks this view as funnel step 4; a completed Pay Now click in the inner fragment
        // reports step 5.
        pageEventProps.put("funnel_step", 4);
        pageEventProps.put("label", "Payment Method Viewed");
        pageEventProps.put("page_fullname", getPageFullName());

        onPageViewed(pageEventProps);
        return rootView;
    }


    /**
     * Builds a join point from the static part that createJoinPoints prepared and hands it to
     * AnalyticsDispatcher, together with this fragment and the properties. Any Throwable, checked
     * or not, is rethrown unchanged through sneakyThrow.
     */
    @TrackEvent(category = "Pay Funnel", priority = 100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {
        // Woven tracking: the call is handed to the analytics aspect together with its join point.
        try {
            JoinPoint joinPoint = Factory.makeJP(onPageViewedJoinPoint, this, this, evenProps);
            AnalyticsDispatcher dispatcher = AnalyticsDispatcher.getInstance();
            Object[] closureArgs = {this, evenProps, joinPoint};
            dispatcher.trackEvent(new OnPageViewedClosure(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The type T is erased, so the cast checks nothing and a checked exception propagates without
     * being declared. The return type lets callers write "throw sneakyThrow(t)", although the
     * method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Owns the five card inputs, their validators and the prefix-lookup state. request stays
     * non-null while a lookup is outstanding, and Pay Now is refused during that time.
     */
    public static class CardInputFragment extends BaseFragment implements View.OnClickListener {
        private EditText cardNumberField, nameField, expiryMonthField, expiryYearField, cvvField;

        private TextInputLayout cardNumberLayout, nameLayout, expiryMonthLayout, expiryYearLayout,
                cvvLayout;

        private CheckBox saveCardCheckBox;

        /**
         * Issuer code from PayuUtils for the current number, or null while fewer than six digits
         * are entered; validateCvv uses it to skip the CVV check for "MAES".
         */
        private String cardType;

        private int cardIconRes;

        private int defaultIconRes;

        private TncValidator tncChecker;

        private CardNumberListener cardNumberListener;

        private CreditCardPaymentListener creditCardListener;

        private DebitCardPaymentListener debitCardListener;

        private String cardCategory;

        private PayuUtils cardValidator;

        private View progressView;

        /**
         * Subscription of the running prefix lookup. It is unsubscribed before a new lookup
         * starts, when the number drops below six digits during a lookup, and in onDestroyView.
         */
        private Subscription pendingRequest;

        /**
         * Six-digit prefix last handled; a number that still starts with it triggers no further
         * lookup.
         */
        private String lastBin;

        /**
         * Last validation message; it is cleared at the start of each Pay Now attempt and for each
         * new prefix.
         */
        private String errorMessage = null;

        /**
         * Maps a prefix to "Credit Card" or "Debit Card" and is filled by the lookup callback. It
         * lives on the fragment rather than the view, so a repeated prefix needs no new request
         * even after the view is recreated.
         */
        private HashMap<String, String> cardTypeByBin = new HashMap<>();

        private TextView cardTypeHint = null;

        private CardInfoRequest request;

        public static CardInputFragment newInstance(String tnc, String cardCategory) {
            Bundle args = new Bundle();

            args.putString("arg_tnc", tnc);
            args.putString("ARG_CARD_CATEGORY", cardCategory);
            CardInputFragment fragment = new CardInputFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setPageFullName(Autils.buildPageFullName("Payment Page", "CC_DC"));
            cardCategory = getArguments().getString("ARG_CARD_CATEGORY");
        }

        @Override
        public void onAttach(Context activity) {
            super.onAttach(activity);

            // Card-number changes are forwarded to the activity only when this fragment is nested
            // in CardPaymentFragment; otherwise the field stays null and cardNumberCallback skips
            // it.
            if (getParentFragment() instanceof CardPaymentFragment) {
                cardNumberListener = (CardNumberListener) activity;
            }

            // The parent fragment wins when it implements the listener; otherwise the activity
            // must, and a failed cast is rethrown with the activity's class name.
            try {
                if (getParentFragment() != null && getParentFragment() instanceof CreditCardPaymentListener) {
                    creditCardListener =
                            (CreditCardPaymentListener) getParentFragment();
                } else {
                    creditCardListener = (CreditCardPaymentListener) activity;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity.getClass().getName()
                                + " must implement OnCreditCardClickListener");
            }

            try {
                // Same lookup order for the debit listener: parent fragment first, then the
                // activity.
                if (getParentFragment() != null && getParentFragment() instanceof DebitCardPaymentListener) {
                    debitCardListener =
                            (DebitCardPaymentListener) getParentFragment();
                } else {
                    debitCardListener = (DebitCardPaymentListener) activity;
                }
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity.getClass().getName()
                                + " must implement OnCreditCardClickListener");
            }
        }
        @Override
        public void onDestroyView() {
            // Unsubscribing stops a late lookup result from reaching views that are going away.
            // Clearing request and lastBin means the next view starts with no lookup pending and
            // will handle its prefix again.
            if (pendingRequest != null) {
                pendingRequest.unsubscribe();
            }
            request = null;
            lastBin = null;
            super.onDestroyView();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_card_payment, container, false);

            cardNumberField = (EditText) view.findViewById(R.id.edittext_cardnumber);
            nameField = (EditText) view.findViewById(R.id.edittext_name);
            expiryMonthField = (EditText) view.findViewById(R.id.edittext_expiry_month);
            expiryYearField = (EditText) view.findViewById(R.id.edittext_expiry_year);
            cvvField = (EditText) view.findViewById(R.id.edittext_cvv);
            saveCardCheckBox = (CheckBox) view.findViewById(R.id.save_this);


            // Losing focus runs the field's validator and gaining focus clears its error; see
            // focusListener.
            cardNumberField.setOnFocusChangeListener(focusListener);
            nameField.setOnFocusChangeListener(focusListener);
            expiryMonthField.setOnFocusChangeListener(focusListener);
            expiryYearField.setOnFocusChangeListener(focusListener);
            cvvField.setOnFocusChangeListener(focusListener);

            // The watcher regroups the digits with dashes and reports the bare digits both to
            // cardNumberCallback and to onCardNumberEntered.
            cardNumberField.addTextChangedListener(new CardNumberFormatWatcher(cardNumberField,
                    cardNumberCallback));
            // Two typed characters move focus onward, month to year and year to CVV. The focus
            // loss then triggers that field's validator, so typing "13" as the month jumps to the
            // year field and toasts "Month is invalid.".
            expiryMonthField.addTextChangedListener(new MaxLengthWatcher(2, expiryYearField));
            expiryYearField.addTextChangedListener(new MaxLengthWatcher(2, cvvField));
            view.findViewById(R.id.button_pay_now).setOnClickListener(this);

            cardNumberLayout = (TextInputLayout) view.findViewById(R.id.layout_cardnumber);
            nameLayout = (TextInputLayout) view.findViewById(R.id.layout_name);
            expiryMonthLayout = (TextInputLayout) view.findViewById(R.id.layout_expiry_month);
            expiryYearLayout = (TextInputLayout) view.findViewById(R.id.layout_expiry_year);
            cvvLayout = (TextInputLayout) view.findViewById(R.id.layout_cvv);
            cardTypeHint = (TextView) view.findViewById(R.id.card_type_hint);
            progressView = view.findViewById(R.id.progress);

            // Wraps the terms checkbox with the terms text passed to newInstance; onClick asks
            // isAccepted() before paying.
            tncChecker = new TncValidator(
                    (CheckBox) view.findViewById(R.id.checkBox_tnc), getArguments().getString("arg_tnc"), null);

            cardValidator = new PayuUtils();

            return view;
        }

        /**
         * Updates the icon and CVV length first, then forwards the digits to the activity listener
         * if onAttach found one.
         */
        private final CardNumberListener cardNumberCallback = new CardNumberListener() {

            @Override
            public void onCardNumberChanged(String cardNumber) {
                updateCardType(cardNumber);
                if (cardNumberListener != null) {
                    cardNumberListener.onCardNumberChanged(cardNumber);
                }
            }
        };

        /**
         * Needs at least six digits before asking PayuUtils for the issuer. "SMAE" and "MAES" show
         * a hint and leave the CVV length unchanged; "AMEX" allows four CVV digits and other codes
         * allow three. A null or one-character issuer leaves the previous icon in place.
         */
        private void updateCardType(String cardNumber) {
            if (cardNumber.length() > 5) {
                cardType = cardValidator.getIssuer(cardNumber);

                if (cardType != null && cardType.length() > 1) {

                    cardIconRes = getCardIconRes(cardType);

                    if (cardType.contentEquals("SMAE")) {
                        cardTypeHint.setVisibility(View.VISIBLE);
                        cardTypeHint.setText(getString(R.string.card_type_smae_hint));
                    } else if (cardType.contentEquals("MAES")) {
                        cardTypeHint.setVisibility(View.VISIBLE);
                        cardTypeHint.setText(getString(R.string.card_type_maes_hint));
                    } else {

                        if (cardType.contentEquals("AMEX")) {
                            cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                        } else {
                            cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        cardTypeHint.setVisibility(View.GONE);
                    }
                }
            } else {
                cardType = null;

                // The default icon is filled in lazily, the first time the number is short.
                if (defaultIconRes == 0) {
                    defaultIconRes = R.drawable.ic_payment_card;
                }

                cardIconRes = defaultIconRes;
                cvvLayout.setVisibility(View.VISIBLE);
                cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            }

            // A zero resource id, which getCardIconRes returns for unknown issuers, clears the end
            // drawable.
            cardNumberField.setCompoundDrawablesWithIntrinsicBounds(0, 0, cardIconRes, 0);
        }

        /**
         * Maps PayU issuer codes to drawables; "MAES" and "SMAE" share the maestro icon, and an
         * unlisted code gives 0, meaning no icon.
         */
        private int getCardIconRes(String cardType) {
            int cardIconRes;

            switch (cardType) {
                case "MAST":
                    cardIconRes = R.drawable.ic_dollar_mastercard;
                    break;
                case "VISA":
                    cardIconRes = R.drawable.ic_dollar_visa;
                    break;
                case "DISCOVER":
                    cardIconRes = R.drawable.ic_dollar_discover;
                    break;
                case "AMEX":
                    cardIconRes = R.drawable.ic_dollar_american;
                    break;
                case "DINR":
                    cardIconRes = R.drawable.ic_dollar_diners;
                    break;
                case "JCB":
                    cardIconRes = R.drawable.ic_dollar_jcb;
                    break;

                case "MAES":
                case "SMAE":
                    cardIconRes = R.drawable.ic_dollar_maestro;
                    break;

                case "LASER":
                    cardIconRes = R.drawable.ic_dollar_lasercard;
                    break;

                case "RUPAY":
                    cardIconRes = R.drawable.ic_rupay_card;
                    break;

                default:
                    cardIconRes = 0;
            }
            return cardIconRes;
        }

        /**
         * Each validator clears its error when its field gains focus and checks the field when it
         * loses focus; the boolean results are ignored here.
         */
        private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                switch (v.getId()) {
                    case R.id.edittext_cardnumber:
                        validateCardNumber(hasFocus);
                        break;

                    case R.id.edittext_expiry_month:
                        validateMonth(hasFocus);
                        break;

                    case R.id.edittext_expiry_year:
                        validateYear(hasFocus);
                        break;

                    case R.id.edittext_name:
                        validateName(hasFocus);
                        break;

                    case R.id.edittext_cvv:
                        validateCvv(hasFocus);
                        break;
                }
            }
        };

        /**
         * Used only by Pay Now. It checks the card number, name and month first and stops after
         * the first failure, because those validators report their own errors. Only then does PayU
         * check the expiry, for example month "03" with year "2027", and finally the CVV.
         */
        private boolean validateExpiryDate(String expiryMonth, String expiryYear) {
            if (validateCardNumber(false) && validateName(false) && validateMonth(false)) {
                if (!cardValidator.validateExpiry(Convert.parseInt(expiryMonth), Convert.parseInt(expiryYear))) {
                    errorMessage = "Expiry Date seems invalid.";
                    showToast(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else if (!validateCvv(false)) {
                    errorMessage = "CVV seems invalid";
                    showToast(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else {
                    return true;
                }
            }
            return false;
        }

        private void showToast(String errorMessage) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns false whenever the field is focused. On focus loss a "MAES" issuer passes
         * without a CVV; otherwise PayuUtils checks the CVV against the dash-free card number.
         */
        private boolean validateCvv(boolean hasFocused) {
            if (hasFocused) {
                cvvLayout.setError(null);

            } else {
                if (cardType != null && cardType.contentEquals("MAES")) {
                    return true;
                } else {
                    String cardNumber = cardNumberField.getText().toString().trim().replace("-", "");
                    String cvv = cvvField.getText().toString().trim();
                    if (!cardValidator.validateCvv(cardNumber, cvv)) {
                        errorMessage = "CVV is invalid.";
                        showToast(errorMessage);
                        PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                    } else {
                        return true;
                    }
                }

            }

            return false;
        }

        /**
         * Only checks that at least two characters were typed; the real date test happens in
         * validateExpiryDate. Errors go to a toast rather than to the field layout.
         */
        private boolean validateYear(boolean hasFocused) {
            if (!hasFocused) {
                if (expiryYearField.getText().toString().trim().length() < 2) {
                    errorMessage = "Year is invalid.";
                    showToast(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else {
                    return true;
                }
            }
            return false;
        }

        /**
         * Accepts 1 through 12, so "00" or "13" fails; the value is parsed by Convert.parseInt.
         */
        private boolean validateMonth(boolean hasFocused) {
            if (!hasFocused) {
                int month = Convert.parseInt(expiryMonthField.getText().toString().trim());

                if (month < 1 || month > 12) {
                    errorMessage = "Month is invalid.";
                    showToast(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else {
                    return true;
                }
            }

            return false;
        }

        /**
         * A whitespace-only name counts as empty because of trim().
         */
        private boolean validateName(boolean hasFocused) {
            if (hasFocused) {
                nameLayout.setError(null);
            } else {
                String name = nameField.getText().toString().trim();
                if (name.length() == 0) {
                    errorMessage = "Please enter the name";
                    nameLayout.setError(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else {
                    nameLayout.setError(null);
                    return true;
                }
            }
            return false;
        }

        /**
         * The dashes inserted by CardNumberFormatWatcher are removed before PayU validates the
         * number.
         */
        private boolean validateCardNumber(boolean hasFocused) {
            if (hasFocused) {
                cardNumberLayout.setError(null);
            } else {
                String cardNumber = cardNumberField.getText().toString().trim().replace("-", "");
                if (!cardValidator.validateCardNumber(cardNumber)) {
                    errorMessage = "Card Number seems invalid.";
                    cardNumberLayout.setError(errorMessage);
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
                } else {
                    cardNumberLayout.setError(null);
                    return true;
                }
            }
            return false;
        }

        /**
         * Compares the looked-up category with the one this screen was opened for. null, meaning
         * there is no lookup result for the prefix, reports an invalid number. A mismatch, such as
         * "Debit Card" on the credit screen, shows "Enter Credit Card Details.".
         */
        private boolean validateCardCategory(String validatedCardCategory) {
            if (validatedCardCategory == null) {
                errorMessage = "Card Number seems invalid.";
                cardNumberLayout.setError(errorMessage);
                PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
            } else if (validatedCardCategory != null && !validatedCardCategory.equals(cardCategory)) {
                errorMessage = "Enter " + cardCategory + " Details.";
                cardNumberLayout.setError(errorMessage);
                PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), errorMessage, "Validation");
            } else {
                return true;
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_pay_now) {
                // While a lookup is still running the category is unknown, so payment has to wait.
                if (request != null) {
                    Toast.makeText(getContext(), getString(R.string.message_wait_card_processing), Toast.LENGTH_LONG)
                            .show();
                } else {
                    String expiryMonth = expiryMonthField.getText().toString().trim();
                    // Two-digit years become four digits, so "27" becomes "2027", which is also
                    // the value the listeners receive.
                    String expiryYear = "20" + expiryYearField.getText().toString().trim();
                    errorMessage = "";

                    if (!validateExpiryDate(expiryMonth, expiryYear)) {
                        return;
                    }

                    String cardNumber = cardNumberField.getText().toString().trim().replace("-", "");

                    // The first six digits key the cached lookup; a missing entry fails the
                    // category check below.
                    String bin = cardNumber.substring(0, 6);

                    if (!validateCardCategory(cardTypeByBin.get(bin))) {
                        return;
                    }

                    // Terms are checked last, so field and category errors show first.
                    if (!tncChecker.isAccepted()) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), R.string
                                .message_accept_tnc, Snackbar.LENGTH_SHORT).show();
                        PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), getString(R.string
                                .message_accept_tnc), "Validation");
                        return;
                    }

                    String name = nameField.getText().toString().trim();
                    String cvv = cvvField.getText().toString().trim();

                    // This funnel step 5 event carries the button's text in its origin URI.
                    TrackableHashMap eventProps = TrackableHashMap.buildUpon().eventProps(pageEventProps).
                            eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "", "",
                                    ((Button) view).getText().toString()))
                            .funnelStep(5).label("Payment Clicked");

                    // Only the exact category "Credit Card" goes to the credit listener; any other
                    // category goes to the debit one.
                    if ("Credit Card".equals(cardCategory)) {
                        creditCardListener.payWithCreditCard(cardNumber, name, expiryMonth,
                                expiryYear, cvv, saveCardCheckBox.isChecked(),
                                eventProps);
                    } else {
                        debitCardListener.payWithDebitCard(cardNumber, name, expiryMonth,
                                expiryYear, cvv, saveCardCheckBox.isChecked(),
                                eventProps);
                    }

                }
            }
        }

        /**
         * Called after every edit with the dash-free digits. A first prefix, or one that differs
         * from lastBin, cancels any running lookup and clears errors, then starts a lookup unless
         * the prefix is cached or no user is signed in. Typing "4111112" after "411111" sends
         * nothing, while changing the first digit sends a new request. Dropping below six digits
         * while a lookup runs cancels it and forgets the prefix.
         */
        public void onCardNumberEntered(String cardNumber) {
            // Look up the card category once per new 6-digit BIN
            if (cardNumber.length() >= 6 && (TextUtils.isEmpty(lastBin)
                    || !cardNumber.startsWith(lastBin))) {
                if (pendingRequest != null) {
                    pendingRequest.unsubscribe();
                }
                request = null;
                progressView.setVisibility(View.GONE);
                errorMessage = "";
                cardNumberLayout.setError(null);
                lastBin = cardNumber.substring(0, 6);
                // A cached prefix skips the network; its category is already in cardTypeByBin for
                // the Pay Now check.
                if (!cardTypeByBin.containsKey(lastBin)) {
                    CardInfo user = new CardInfo();
                    user.alpha = lastBin;
                    User currentUser = BaseActivity.getCurrentUser();
                    if (currentUser != null) {
                        request = new CardInfoRequest(
                                currentUser.email + "post", user);
                        // Tagging the callback with the prefix lets the result be stored under the
                        // prefix it was requested for.
                        binLookupCallback.setTag(lastBin);
                        pendingRequest = getApiClient().execute(request, binLookupCallback);
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
                LogUtils.debug("CardInputFragment", "Make request");
            } else if (cardNumber.length() < 6 && request != null) {
                if (pendingRequest != null) {
                    pendingRequest.unsubscribe();
                }
                request = null;
                lastBin = null;
                progressView.setVisibility(View.GONE);
                LogUtils.debug("CardInputFragment", "Set null");
            }
        }

        /**
         * One callback serves every prefix lookup; it clears the in-flight marker on both success
         * and error.
         */
        private ApiCallback<PaymentInfo.CardInfo> binLookupCallback = new ApiCallback() {

            @Override
            protected void onSuccess(Object response) {
                handleCardInfo((PaymentInfo.CardInfo) response);
            }

            protected void handleCardInfo(PaymentInfo.CardInfo response) {
                request = null;
                progressView.setVisibility(View.GONE);

                String cardCategory = response.cardCategory;

                // Only "CC" and "DC" are cached, mapped to "Credit Card" and "Debit Card". The
                // local cardCategory shadows the field, so validateCardCategory still compares
                // against the screen's own category. Any other answer, including an empty one,
                // fails that check without caching, so Pay Now later reports an invalid number.
                if (!TextUtils.isEmpty(cardCategory) && (cardCategory.equals("CC") ||
                        cardCategory.equals("DC"))) {
                    cardTypeByBin.put((String) binLookupCallback.getTag(), cardCategory
                            .equals("CC") ? "Credit Card" : "Debit Card");
                    cardCategory = cardCategory
                            .equals("CC") ? "Credit Card" : "Debit Card";
                    validateCardCategory(cardCategory);
                } else {
                    validateCardCategory(cardCategory);
                }
            }

            @Override
            protected void onError(ApiError apiError) {
                request = null;
                // Forgetting lastBin lets the retry action, or the next edit, send the same prefix
                // again.
                lastBin = null;
                progressView.setVisibility(View.GONE);
                showRetrySnackbar(getView());
                PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), getString(R.string.message_payment_server_failure), "Server Error");
            }
        };

        private void showRetrySnackbar(View view) {

            // The snackbar stays until dismissed; RETRY reruns onCardNumberEntered with the
            // current dash-free digits.
            Snackbar.make(view, R.string.message_payment_server_failure, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String cardNumber = cardNumberField.getText().toString().trim().replace("-", "");
                            onCardNumberEntered(cardNumber);
                        }
                    }).show();
        }

        /**
         * Formats the card number in groups of four digits separated by dashes.
         */
        class CardNumberFormatWatcher implements TextWatcher {
            private EditText editText;

            private CardNumberListener listener;

            public CardNumberFormatWatcher(EditText editText, CardNumberListener listener) {
                this.editText = editText;
                this.listener = listener;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * Strips the dashes and regroups the digits in fours, so "41111111" becomes
             * "4111-1111". The watcher is detached while it rewrites the Editable, so that its own
             * change does not call it again. A cursor landing right after an inserted dash moves
             * past it: typing a fifth digit after "4111" gives "4111-1", and position 5 is bumped
             * to 6, after the new digit.
             */
            @Override
            public void afterTextChanged(Editable s) {
                int pos = editText.getSelectionStart();
                String digits = s.toString().replace(
                        String.valueOf('-'), "");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < digits.length(); i += 4) {
                    if (i > 0) {
                        builder.append('-');
                    }
                    builder.append(digits.substring(i, (i + 4) > digits.length() ? digits.length()
                            : (i + 4)));
                }
                editText.removeTextChangedListener(this);
                s.clear();
                s.append(builder);

                if (pos > 0 && pos - 1 < builder.length()
                        && builder.charAt(pos - 1) == '-') {
                    pos++;
                }

                // Clamped to the new length in case the regrouped text is shorter.
                editText.setSelection(pos > builder.length() ? builder.length() : pos);
                editText.addTextChangedListener(this);

                // Both the listener and onCardNumberEntered receive bare digits without dashes.
                if (listener != null) {
                    listener.onCardNumberChanged(digits);
                }
                onCardNumberEntered(digits);
            }
        }

        /**
         * Moves focus to the next field once the text reaches the given length.
         */
        static class MaxLengthWatcher implements TextWatcher {
            private int maxLength;

            private EditText nextField;

            public MaxLengthWatcher(int length, EditText nextField) {
                maxLength = length;
                this.nextField = nextField;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length match moves focus, so a longer pasted string stays put.
                if (s.length() == maxLength) {
                    nextField.requestFocus();
                }
            }
        }


    }

    /**
     * Receives the dash-free digits after each edit of the card number.
     */
    public static interface CardNumberListener {
        public void onCardNumberChanged(String digits);
    }

    /**
     * cardNumber is dash-free, expiryYear has four digits with a "20" prefix, and saveThisBoolean
     * is the state of the save-card checkbox.
     */
    public static interface CreditCardPaymentListener {

        public void payWithCreditCard(String cardNumber, String name, String expiryMonth,
                                      String expiryYear, String cvv, boolean saveThisBoolean,
                                      TrackableHashMap eventProps);

    }

    /**
     * Receives the same arguments, in the same forms, as payWithCreditCard.
     */
    public static interface DebitCardPaymentListener {

        public void payWithDebitCard(String cardNumber, String name, String expiryMonth,
                                     String expiryYear, String cvv, boolean saveThisBoolean,
                                     TrackableHashMap eventProps);

    }

    /**
     * Declared before the static block, so its null initializer runs first; createJoinPoints then
     * sets it before any call to onPageViewed.
     */
    private static JoinPoint.StaticPart onPageViewedJoinPoint = null;

    static {
        createJoinPoints();
    }

    /**
     * Builds the static part that describes the execution signature of onPageViewed; onPageViewed
     * passes it to Factory.makeJP on each call.
     */
    private static void createJoinPoints() {
        Factory factory = new Factory("CardPaymentFragment.java", CardPaymentFragment.class);
        onPageViewedJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPageViewed", "com.dallezo.traveller.ui.CardPaymentFragment", "com.dallezo.traveller.utils.TrackableHashMap", "evenProps", "", "void"), 147);
    }

    public static final void onPageViewedAdvice(CardPaymentFragment cardPaymentFragment, TrackableHashMap trackableHashMap, JoinPoint joinPoint) {
    }


}
