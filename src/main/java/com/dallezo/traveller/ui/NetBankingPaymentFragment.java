/*
 * Shows a net banking checkout screen with the amount and any gateway charge, a radio button for
 * each offered bank whose code matches a BankOption, and a spinner listing every offered bank
 * behind a "Select Bank" placeholder. The radio group and the spinner are kept in step by two
 * listeners. They pass a flag through the spinner's R.id.spinner_select tag so that a change made
 * by one is not echoed back by the other. Pressing pay takes the checked radio button's
 * PaymentDetails, or else the spinner's, and hands it with tracking properties to the host
 * activity once the terms checkbox is accepted. The fragment must be built with newInstance,
 * because onCreate reads its arguments.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.payu.india.Model.PaymentDetails;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.PayuResponseData;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.DecimalFormat;
import java.util.ArrayList;

import unnamed.EventObject;
import org.parceler.ParcelWrapper;
import org.parceler.Parcels;
import unnamed.TncValidator;
import unnamed.TrackEvent;

/**
 * Lists the banks available for a net banking payment and hands the chosen one
 * to the host activity.
 */

public class NetBankingPaymentFragment extends BaseFragment {

    /**
     * Unwrapped from the arguments in onCreate; supplies the amount, the gateway charge percentage
     * and the terms text to onCreateView.
     */
    private PaymentInfo paymentInfo;
    /**
     * Source of the bank list; populateBanks runs only when this response reports payment details.
     */
    private PayuResponseData payuResponse;
    /**
     * Wraps the terms checkbox; proceedWithBank passes a bank to the host only while isAccepted()
     * is true.
     */
    private TncValidator termsHelper;
    /**
     * The host activity, cast in onAttach; it receives the chosen bank.
     */
    private OnNetBankingClickListener listener;
    private RadioGroup bankRadioGroup;
    private Spinner bankSpinner;
    /**
     * Created in populateBanks, so it stays null when the gateway response had no payment details.
     */
    private BankSpinnerAdapter bankAdapter;

    /**
     * Implemented by the host activity. bankDetails is never the "Select Bank" placeholder,
     * because radio buttons are only made for matching codes and the spinner path skips position
     * 0.
     */
    public interface OnNetBankingClickListener {
        void onBankPayClick(PaymentDetails bankDetails, TrackableHashMap evenProps);
    }

    /**
     * PaymentInfo is wrapped with Parceler, while the PayU response goes in directly as a
     * Parcelable; onCreate unwraps each the same way.
     */
    public static NetBankingPaymentFragment newInstance(PaymentInfo paymentInfo, PayuResponseData payuResponseData, String originUri) {
        Bundle args = new Bundle();
        args.putParcelable("ARG_INFO", Parcels.wrap(paymentInfo));
        args.putParcelable("ARG_PAYU_RESPONSE", payuResponseData);
        args.putString("e_origin_uri", originUri);
        NetBankingPaymentFragment fragment = new NetBankingPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails here on attach, not later when pay is pressed; the
        // rethrown message names the host class.
        try {
            listener = (OnNetBankingClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnNetBankingClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.buildPageFullName("Payment Page", "Netbanking"));
        // Assumes arguments are set, which holds when the fragment comes from newInstance.
        paymentInfo = (PaymentInfo) Parcels.unwrap(getArguments().getParcelable("ARG_INFO"));
        payuResponse = (PayuResponseData) getArguments().getParcelable("ARG_PAYU_RESPONSE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_net_banking_checkout, container, false);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        toolbar.setTitle("Net Banking");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the click may arrive after the fragment is detached; popping
                // returns to the fragment below this one.
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        termsHelper = new TncValidator((CheckBox) root
                .findViewById(R.id.tt_payment_tnc),
                paymentInfo.tnc, null);


        final String currencyName = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        // The #.00 pattern always prints two decimals, so an amount of 1234.5 becomes "1234.50"
        // and the text reads "<currency> 1234.50".
        final DecimalFormat formatter = new DecimalFormat("#.00");
        final String amountString = formatter.format(paymentInfo.amount);
        final TextView amountTextView = (TextView) root.findViewById(R.id.tt_payment_amount);
        amountTextView.setText(String.format("%s %s", currencyName, amountString));
        // A positive pg_charges is shown as a percentage, so 2.5 gives "(Including 2.5% gateway
        // charges)"; zero or below hides the line.
        if (paymentInfo.pg_charges > 0) {
            ((TextView) root.findViewById(R.id.tt_payment_pg_charges)).setText(
                    String.format("(Including %s%% gateway charges)", paymentInfo.pg_charges));
        } else {
            root.findViewById(R.id.tt_payment_pg_charges).setVisibility(View.GONE);
        }

        bindPayBarItemName(paymentInfo, (TextView) root.findViewById(R.id.tt_paybar_item_name), "Net Banking");

        bindPayBarItemValue(amountTextView, (TextView) root.findViewById(R.id.tt_paybar_item_value), paymentInfo, "Net Banking");

        bankRadioGroup = (RadioGroup) root.findViewById(R.id.tt_payment_netb_bank_radiogroup);
        bankSpinner = (Spinner) root.findViewById(R.id.tt_payment_netb_bank_spinner);

        // Resolution order: a checked radio button wins, then a real spinner choice, and otherwise
        // a validation toast and an error event.
        root.findViewById(R.id.tt_payment_netb_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no button checked the id is -1, for which findViewById returns null, so the
                // spinner branch is tried next.
                int radioCheckedId = bankRadioGroup.getCheckedRadioButtonId();
                View selectedRadio = root.findViewById(radioCheckedId);
                // Click properties mark funnel step 5, one past the step 4 logged when the page is
                // viewed, and carry the button text in the origin URI.
                TrackableHashMap evenProps = TrackableHashMap.buildUpon()
                        .eventProps(pageEventProps)
                        .eventOriginUri(Autils.buildEventOriginUri(getPageFullName(), "", "", ((Button) v).getText().toString()))
                        .funnelStep(5)
                        .label("Payment Clicked");
                if (selectedRadio != null && selectedRadio.getTag() != null) {
                    PaymentDetails bankDetails = (PaymentDetails) selectedRadio.getTag();
                    proceedWithBank(evenProps, bankDetails);
                } else if (bankSpinner.getSelectedItemPosition() > 0) {
                    PaymentDetails bankDetails = (PaymentDetails) bankSpinner.
                            getItemAtPosition(bankSpinner.getSelectedItemPosition());
                    proceedWithBank(evenProps, bankDetails);
                } else {
                    Toast.makeText(getActivity(), "You must select a bank", Toast.LENGTH_SHORT).show();
                    PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), "You must select a bank", "Validation");
                }
            }
        });


        // Without payment details no buttons or spinner adapter are created, so every pay press
        // ends in the "You must select a bank" toast.
        if (payuResponse.hasPaymentDetails()) {
            populateBanks(payuResponse.getPaymentDetails());
        }

        // The page properties are filled only after the view is built, then passed to the tracked
        // onPageViewed.
        pageEventProps.put("funnel_step", 4);
        pageEventProps.put("label", "Payment Method Viewed");
        pageEventProps.put("page_fullname", getPageFullName());
        onPageViewed(pageEventProps);

        return root;
    }

    /**
     * Both selection paths end here. On refusal it logs a validation error and shows the terms
     * message in a Snackbar on the activity's content view.
     */
    public void proceedWithBank(TrackableHashMap evenProps, PaymentDetails bankDetails) {
        if (termsHelper.isAccepted()) {
            listener.onBankPayClick(bankDetails, evenProps);
        } else {
            PaymentActivity.trackPaymentError(Autils.buildEventOriginUri(getPageFullName(), "", "", ""), getPageFullName(), getString(R.string.payment_tnc_error), "Validation");
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    R.string.payment_tnc_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    // Tracked through the @TrackEvent aspect.
    @TrackEvent(funnelName = "Pay Funnel", sequence = 100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {

    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Netbanking");
    }

    /**
     * One entry per radio button created, in creation order; cleared at the start of each
     * populateBanks.
     */
    ArrayList<NetBankingPaymentFragment.BankOption> addedBanks = new ArrayList<>();
    /**
     * The spinner's backing list with the placeholder at index 0, so indexOf on a radio button's
     * details gives its spinner position.
     */
    ArrayList<PaymentDetails> paymentDetailsList = new ArrayList<>();

    /**
     * Matches on the PaymentDetails stored as each button's tag, which is the same object the
     * spinner list holds. Returns that button's BankOption view id, or -1 when the bank has no
     * radio button.
     */
    public int findRadioId(PaymentDetails bankDetails) {
        for (int i = 0; i < bankRadioGroup.getChildCount(); i++) {
            if (bankRadioGroup.getChildAt(i).getTag().equals(bankDetails)) {
                return bankRadioGroup.getChildAt(i).getId();
            }
        }
        return -1;
    }

    /**
     * Radio-to-spinner sync. It sets the spinner flag to false before setSelection so that
     * spinnerListener ignores the resulting callback instead of re-checking the radio group.
     */
    private final RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getCheckedRadioButtonId() > -1) {

                final PaymentDetails details = (PaymentDetails) group.findViewById(checkedId).getTag();
                bankSpinner.setTag(R.id.spinner_select, false);
                int tempIndex = paymentDetailsList.indexOf(details);
                // indexOf returns -1 for details not in the list; -1 and 0 both fall back to the
                // placeholder, while for example HDFC at list index 3 selects spinner position 3.
                tempIndex = tempIndex > 0 ? tempIndex : 0;
                bankSpinner.setSelection(tempIndex);
            }
        }
    };

    /**
     * Shortcut banks shown as radio buttons. Codes are matched case-insensitively against the
     * details' getBankCode() value. The constructor takes the display name before the code, and the id
     * becomes the button's view id.
     */
    enum BankOption {
        ICICI("ICICI Netbanking", "ICIB", R.drawable.bank_icici, R.id.banknb_icici),
        HDFC("HDFC Bank", "HDFB", R.drawable.bank_hdfc, R.id.banknb_hdfc),
        AXIS("AXIS Bank NetBanking", "AXIB", R.drawable.bank_axis, R.id.banknb_axis),
        SBI("State Bank of India", "SBIB", R.drawable.bank_sbi, R.id.banknb_sbi),
        CITY("Citi Bank NetBanking", "CITNB", R.drawable.bank_citi, R.id.banknb_citi);
        String bankCode;
        String name;
        int iconResId;
        int id;


        BankOption(String name, String bankCode, int iconResId, int id) {
            this.name = name;
            this.bankCode = bankCode;
            this.iconResId = iconResId;
            this.id = id;
        }

    }

    /**
     * Spinner-to-radio sync. A false flag means the selection came from radioCheckListener, so the
     * flag is reset to true and nothing else happens. Any other selection, including the first
     * while the flag is still null, is mirrored onto the radio group.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (bankSpinner.getTag(R.id.spinner_select) != null
                    && !((boolean) bankSpinner.getTag(R.id.spinner_select))) {
                bankSpinner.setTag(R.id.spinner_select, true);

            } else {
                bankSpinner.setTag(R.id.spinner_select, true);

                bankRadioGroup.setTag(R.id.spinner_select, false);

                PaymentDetails selectedBank = bankAdapter.getItem(position);
                int selectedId = findRadioId(selectedBank);
                // The radio listener is detached while checking, so check() or clearCheck() cannot
                // call back into setSelection; it is reattached right after.
                bankRadioGroup.setOnCheckedChangeListener(null);

                // Choosing the placeholder or a bank without a radio button clears any checked
                // button, so the pay click falls through to the spinner.
                if (selectedId != -1) {
                    bankRadioGroup.check(selectedId);

                } else
                    bankRadioGroup.clearCheck();
                bankRadioGroup.setOnCheckedChangeListener(radioCheckListener);

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    /**
     * Inserts the placeholder at index 0 of a copy of the given list. Only entries whose code matches
     * a BankOption get a radio button, in list order. The placeholder's empty code matches none.
     */
    private void populateBanks(ArrayList<PaymentDetails> bankList) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        PaymentDetails paymentDetails = new PaymentDetails();
        paymentDetails.setBankName("Select Bank");
        paymentDetails.setBankCode("");
        // Copying keeps the caller's list unchanged by the placeholder insertion.
        bankList = new ArrayList<>(bankList);
        bankList.add(0, paymentDetails);
        addedBanks.clear();
        LinearLayout.LayoutParams bankItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The else-if chain gives each entry at most one button, and buttons follow the gateway
        // list's order rather than the enum's.
        for (PaymentDetails bank : bankList) {
            if (bank.getBankCode().equalsIgnoreCase(BankOption.ICICI.bankCode)) {
                addBankButton(inflater, BankOption.ICICI, bank, bankItemParams);
                addedBanks.add(BankOption.ICICI);
            } else
            if (bank.getBankCode().equalsIgnoreCase(BankOption.HDFC.bankCode)) {
                addBankButton(inflater, BankOption.HDFC, bank, bankItemParams);
                addedBanks.add(BankOption.HDFC);
            } else
            if (bank.getBankCode().equalsIgnoreCase(BankOption.AXIS.bankCode)) {
                addBankButton(inflater, BankOption.AXIS, bank, bankItemParams);
                addedBanks.add(BankOption.AXIS);
            } else
            if (bank.getBankCode().equalsIgnoreCase(BankOption.SBI.bankCode)) {
                addBankButton(inflater, BankOption.SBI, bank, bankItemParams);
                addedBanks.add(BankOption.SBI);
            } else
            if (bank.getBankCode().equalsIgnoreCase(BankOption.CITY.bankCode)) {
                addBankButton(inflater, BankOption.CITY, bank, bankItemParams);
                addedBanks.add(BankOption.CITY);
            }


        }
        // Attached only once the buttons exist.
        bankRadioGroup.setOnCheckedChangeListener(radioCheckListener);

        paymentDetailsList = bankList;
        bankAdapter = new NetBankingPaymentFragment.BankSpinnerAdapter(getActivity(), bankList);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(spinnerListener);
    }

    /**
     * Shows each PaymentDetails by its getBankName() value, in both the closed spinner and the dropdown.
     */
    static class BankSpinnerAdapter extends ArrayAdapter<PaymentDetails> {
        private LayoutInflater inflater;

        public BankSpinnerAdapter(Context context, ArrayList<PaymentDetails> bankDetails) {
            // simple_spinner_dropdown_item supplies the dropdown rows, while getView swaps in
            // view_spinner for the closed spinner.
            super(context, android.R.layout.simple_spinner_dropdown_item, bankDetails);
            inflater = LayoutInflater.from(context);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter would otherwise show the item's toString(), so the text is replaced
            // with the bank name.
            View view = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) view;
            PaymentDetails bankDetails = getItem(position);
            tv.setText(bankDetails.getBankName());
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Closed-spinner views are inflated once and then recycled; each gets its
                // PaymentDetails as tag.
                convertView = inflater.inflate(R.layout.view_spinner, parent, false);
            }
            PaymentDetails bankDetails = getItem(position);
            convertView.setTag(bankDetails);
            ((TextView) convertView).setText(bankDetails.getBankName());
            return convertView;
        }
    }


    /**
     * The BankOption id becomes the view id so findRadioId and RadioGroup.check can address the
     * button. The icon sits on the left and the radio selector on the right. The tag holds the
     * PaymentDetails read by the pay click and findRadioId.
     */
    private void addBankButton(LayoutInflater inflater, BankOption bank, PaymentDetails bankDetails, LinearLayout.LayoutParams params) {
        RadioButton bankButton = (RadioButton) inflater.inflate(R.layout.net_banking_list_item, null);
        bankButton.setId(bank.id);
        bankButton.setText(bank.name);
        bankButton.setCompoundDrawablesWithIntrinsicBounds(bank.iconResId, 0, R.drawable.ic_payment_radio_selector, 0);
        bankRadioGroup.addView(bankButton, params);
        params.topMargin = UtilFunctions.dpToPx(getActivity(), 1.0F);
        bankButton.setTag(bankDetails);
    }
}
