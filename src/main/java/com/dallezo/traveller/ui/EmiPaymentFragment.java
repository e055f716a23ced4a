/*
 * Lets the user pick a bank and an EMI tenure, then pay by credit card for that option.
 * onViewCreated sends a PayU getEmiAmountAccordingToInterest request; its callback renames known
 * bank-code keys to names, drops excluded keys and fills the bank spinner. From there currentStep
 * drives which sections are visible: spinner selection, option taps and the back and proceed
 * buttons change the step and call refreshForState. The chosen option key, found by
 * selectedOptionIndex in the selected bank's key order, goes to the host activity with the card
 * details through OnEmiClickListener, which the host must implement.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuEmiAmountAccordingToInterest;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.StoredCard;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.PaymentInfo;
import com.dallezo.traveller.model.PayuResponseData;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.SlidingTabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.payu.india.Tasks.GetEmiAmountAccordingToInterestTask;
import com.payu.india.Interfaces.GetEmiAmountAccordingToInterestApiListener;
import unnamed.EventObject;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import org.parceler.ParcelWrapper;
import org.parceler.Parcels;
import unnamed.TrackEvent;

public class EmiPaymentFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CardPaymentFragment.CreditCardPaymentListener,
        SavedCardsFragment.OnSavedCardClickListener {

    private static final String ARG_INFO = "ARG_INFO";
    private static final String ARG_PAYU_RESPONSE = "ARG_PAYU_RESPONSE";
    private PaymentInfo paymentInfo;
    private PayuResponseData payuResponseData;
    private View progressView;
    private View errorView;
    private View backButton;
    private OnEmiClickListener emiClickListener;
    private String currencySymbol;

    /**
     * Field initializers run before this body regardless of where the fields are declared, so both
     * collections already exist here; the EMI callback later uses them to rename and then drop
     * response keys.
     */
    public EmiPaymentFragment() {
        // bank code to bank name
        bankNamesByCode.put("21", "ICICI");
        bankNamesByCode.put("7", "AXIS");
        bankNamesByCode.put("73", "CITIPM");
        bankNamesByCode.put("15", "HDFC");
        bankNamesByCode.put("54", "AMEX");

        // These are removed after the code-to-name renaming, so they only match keys the response
        // carries unchanged, not the codes mapped above.
        excludedBankKeys.add("ICICID");
        excludedBankKeys.add("AXISD");
    }

    /**
     * PaymentInfo goes in through Parcels.wrap while PayuResponseData is put directly as a
     * Parcelable; onCreate reads them back in the same two ways, so a change on either side must
     * be mirrored on the other.
     */
    public static EmiPaymentFragment newInstance(PaymentInfo paymentInfo,
                                                 PayuResponseData payuResponseData,
                                                 String originUri) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_INFO, Parcels.wrap(paymentInfo));
        args.putParcelable(ARG_PAYU_RESPONSE, payuResponseData);
        args.putString("e_origin_uri", originUri);
        EmiPaymentFragment fragment = new EmiPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that doesn't implement OnEmiClickListener fails here at attach time, and the
            // rethrown message carries the host's class name.
            emiClickListener = (OnEmiClickListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException(context.getClass().getName()
                    + " must implement OnEmiClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageFullName(Autils.buildPageFullName("Payment Page", "EMI"));
        paymentInfo = (PaymentInfo) Parcels.unwrap
                (getArguments().getParcelable(ARG_INFO));
        payuResponseData = getArguments().getParcelable(ARG_PAYU_RESPONSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("EMI");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentInfo.payukey);
        merchantWebService.setCommand("getEmiAmountAccordingToInterest");
        // When "EMI Credit Card" is an available method, both the amount (var1) and the hash come
        // from checkoutCharges; otherwise both come from paymentInfo itself, so the amount and the
        // hash are always taken from the same source.
        merchantWebService.setVar1(PaymentActivity.isPaymentMethodAvailable(paymentInfo, "EMI Credit Card")
                ? String.valueOf(paymentInfo.checkoutCharges.newAmount)
                : String.valueOf(paymentInfo.amount));
        merchantWebService.setHash(PaymentActivity.isPaymentMethodAvailable(paymentInfo, "EMI Credit Card")
                ? paymentInfo.checkoutCharges.emiInterestHashWithAmt
                : paymentInfo.emiInterestHashWithAmt);
        MerchantWebServicePostParams postServiceData = new MerchantWebServicePostParams(merchantWebService);
        PostData postData = postServiceData.getMerchantWebServicePostParams();

        // The EMI task only runs when postData.getCode() returns 0. Otherwise no progress is shown, the
        // spinner gets no adapter, and the screen stays empty.
        if (postData.getCode() == 0) {
            PayuConfig payuConfig = new PayuConfig();
            payuConfig.setEnvironment(PaymentActivity.payuEnvironment);
            payuConfig.setData(postData.getResult());
            // progressView and errorView are assigned in onCreateView, which Android runs before
            // onViewCreated, so they are set by this point.
            toggleProgress(true, progressView, errorView);
            GetEmiAmountAccordingToInterestTask taskObj =
                    new GetEmiAmountAccordingToInterestTask(emiResponseCallback);
            taskObj.execute(payuConfig);
        }
        // The page-view event is sent whether or not the EMI request was started.
        pageEventProps.put("funnel_step", 4);
        pageEventProps.put("label", "Payment Method Viewed");
        pageEventProps.put("page_fullname", getPageFullName());
        onPageViewed(pageEventProps);
    }

    @TrackEvent(name = "Pay Funnel", level = 100)
    public void onPageViewed(@EventObject TrackableHashMap evenProps) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emi_options, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("Emi - Credit Card");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        progressView = view.findViewById(R.id.progress_layout);
        errorView = view.findViewById(R.id.payu_error_layout);
        currencySymbol = UtilFunctions.getCurrencyName(getActivity(), "Rupees");
        // "#.00" always prints two decimals but forces no integer digit, so 1500.5 shows as
        // "1500.50" and 0.5 as ".50".
        DecimalFormat decim = new DecimalFormat("#.00");
        String formatted = decim.format(paymentInfo.amount);
        TextView amountTxt = (TextView) view.findViewById(R.id.txt_amount_to_pay);
        amountTxt.setText(String.format("%s %s", currencySymbol, formatted));

        if (paymentInfo.pg_charges > 0) {
            TextView gatewayChargesTxt = (TextView) view.findViewById(R.id.txt_gateway_charges);
            // %% prints a literal percent sign, so a pg_charges of 2 reads "(Including 2% gateway
            // charges)".
            gatewayChargesTxt.setText(String.format("(Including %s%% gateway charges)",
                    paymentInfo.pg_charges));
        } else {
            view.findViewById(R.id.txt_gateway_charges).setVisibility(View.GONE);
        }

        // Same id as amountTxt, so showDiscountAmount works on the amount label that was already
        // filled in above.
        TextView label = (TextView) view.findViewById(R.id.txt_amount_to_pay);
        TextView originalAmount = (TextView) view.findViewById(R.id.payment_original_amount);
        TextView discountAmount = (TextView) view.findViewById(R.id.payment_discount_amount);
        showOriginalAmount(paymentInfo, originalAmount, "EMI Credit Card");
        showDiscountAmount(label, discountAmount, paymentInfo, "EMI Credit Card");

        // These section views must be assigned here, before the EMI callback calls
        // refreshForState, which toggles all of them.
        bankSpinner = (Spinner) view.findViewById(R.id.spinner_banks);
        bankSpinner.setOnItemSelectedListener(this);
        bankOptionsSection = view.findViewById(R.id.bank_options_section);
        bankOptionsList = (LinearLayout) view.findViewById(R.id.bank_options_list);

        cardPaymentSection = view.findViewById(R.id.credit_card_payment_fragment);
        selectedBankContainer = (LinearLayout) view.findViewById(R.id.bank_container);
        view.findViewById(R.id.btn_proceed).setOnClickListener(this);

        bankSelectPrompt = view.findViewById(R.id.txt_select_bank_prompt);
        backButton = view.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        paymentTabsView = view.findViewById(R.id.payment_tabs_container);
        ViewPager pager = (ViewPager) paymentTabsView.findViewById(R.id.viewpager);
        SlidingTabLayout tabs = (SlidingTabLayout) paymentTabsView.findViewById(R.id.sliding_tabs);
        tabs.setBackgroundResource(R.drawable.tab_background);
        tabs.setDividerColors(getResources().getColor(R.color.white));
        tabs.setSelectedTitleColor(getResources().getColor(R.color.accent));
        tabs.setTitleColor(getResources().getColor(R.color.white));
        tabs.setTitleSize(16);
        tabs.setDividerHeight(1);
        tabs.setFittingChildren(true);
        tabs.setTabType(SlidingTabLayout.TabType.TEXT);
        Typeface tabTypeface = TypefaceUtil.getTypeface(getContext(), TypefaceUtil.BOLD);
        tabs.setTypeface(tabTypeface);
        // With a page count of 1 the pager holds only the credit-card input page; a count of 2
        // would put a saved-cards page in front of it.
        CardPagerAdapter adapter = new CardPagerAdapter(getChildFragmentManager(),
                1,
                paymentInfo, payuResponseData);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        return view;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the "Select Bank" entry added by the callback, so it clears the selection
        // and returns to the prompt; any other position looks its name up in emiOptionsByBank. The
        // option index is reset so a newly chosen bank starts at its first option.
        selectedBankOptions = position == 0 ? null : emiOptionsByBank.get(bankNames.get(position));
        currentStep = position == 0 ? EmiStep.SELECT_BANK : EmiStep.BANK_SELECTED;
        selectedOptionIndex = 0;
        refreshForState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back moves to the payment-option state and proceed to the bank-selected state, and
            // each redraws through refreshForState.
            case R.id.btn_back:
                currentStep = EmiStep.SHOW_PAYMENT_OPTION;
                refreshForState();
                break;
            case R.id.btn_proceed:
                currentStep = EmiStep.BANK_SELECTED;
                refreshForState();
                break;
        }
    }

    private Spinner bankSpinner;
    private HashMap<String, String> bankNamesByCode = new HashMap<>();
    /**
     * Maps a bank name, or an unrenamed response key, to that bank's EMI options keyed by option
     * key; filled from the PayU response.
     */
    private HashMap<String, HashMap<String,PayuEmiAmountAccordingToInterest>> emiOptionsByBank;
    /**
     * Spinner entries in adapter order; index 0 is the "Select Bank" placeholder, so a spinner
     * position indexes straight into this list.
     */
    private ArrayList<String> bankNames;
    /**
     * The chosen bank's options, or null while the placeholder is selected.
     */
    private HashMap<String,PayuEmiAmountAccordingToInterest> selectedBankOptions;
    private View bankOptionsSection;
    private ArrayList<String> excludedBankKeys = new ArrayList<>();
    private LinearLayout bankOptionsList;
    private View cardPaymentSection;
    private LinearLayout selectedBankContainer;
    //0 => select bank ; 1 => bank selected ; 2 => show bank option
    private EmiStep currentStep = EmiStep.SELECT_BANK;
    /**
     * Position of the chosen option in selectedBankOptions' key iteration order;
     * showPaymentOptionState and both pay methods turn it back into a key with keySet().toArray(),
     * which gives the same key only while that map is unchanged.
     */
    private int selectedOptionIndex;
    private View bankSelectPrompt;
    private View paymentTabsView;

    enum EmiStep {
        SELECT_BANK,
        BANK_SELECTED,
        SHOW_PAYMENT_OPTION
    }

    /**
     * Each state method sets the visibility of every section it covers, so what is shown depends
     * only on currentStep and not on the previous state.
     */
    private void refreshForState() {
        switch (currentStep) {
            case SELECT_BANK:
                showSelectBankState();
                break;
            case BANK_SELECTED:
                showBankSelectedState();
                break;
            case SHOW_PAYMENT_OPTION:
                showPaymentOptionState();
                break;
        }
    }

    private void showSelectBankState() {
        bankSelectPrompt.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // In this state the back button stays visible but cannot be pressed.
        backButton.setEnabled(false);
        bankOptionsSection.setVisibility(View.GONE);
        cardPaymentSection.setVisibility(View.GONE);
        paymentTabsView.setVisibility(View.GONE);
    }

    private void showBankSelectedState() {
        bankSelectPrompt.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setEnabled(true);
        bankOptionsSection.setVisibility(View.VISIBLE);
        cardPaymentSection.setVisibility(View.GONE);
        paymentTabsView.setVisibility(View.GONE);
        // The list is cleared on every refresh and rebuilt from scratch; with no bank selected it
        // stays empty even though the section is shown.
        bankOptionsList.removeAllViews();
        if (selectedBankOptions == null) {
            return;
        }
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.payu_emi_bank_option_header, bankOptionsList, false);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bankOptionsList.addView(headerView, layoutParams);
        Set<String> keySet = selectedBankOptions.keySet();
        int c = 0;
        for(String key : keySet){
            BankOptionView bankOptionView = new BankOptionView(getActivity(),
                    key,
                    selectedBankOptions.get(key), paymentInfo.amount, currencySymbol);
            // The tag holds the 0-based option index, which optionClickListener copies into
            // selectedOptionIndex.
            bankOptionView.setTag(c);
            bankOptionView.setOnClickListener(optionClickListener);
            bankOptionsList.addView(bankOptionView, layoutParams);
            c += 1;
            // c is incremented before the check, so it equals the key count only on the last
            // option, whose divider is hidden; with three options only the third hides it.
            if (c == keySet.size()) {
                bankOptionView.findViewById(R.id.payu_emi_option_divider).setVisibility(View.GONE);
            }
        }
        if (selectedBankOptions.size() > 0) {
            // child 0 is the header, so options start at index 1
            bankOptionsList.getChildAt(selectedOptionIndex + 1).setSelected(true);
        }

    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set when the row was built, unboxed by the cast.
            selectedOptionIndex = (int) v.getTag();
            currentStep = EmiStep.SHOW_PAYMENT_OPTION;
            refreshForState();
        }
    };

    private void showPaymentOptionState() {
        bankSelectPrompt.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        bankOptionsSection.setVisibility(View.GONE);
        cardPaymentSection.setVisibility(View.VISIBLE);
        paymentTabsView.setVisibility(View.VISIBLE);
        selectedBankContainer.removeAllViews();
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.payu_emi_bank_option_header, selectedBankContainer, false);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        selectedBankContainer.addView(headerView, layoutParams);
        // This needs selectedBankOptions to be non-null and selectedOptionIndex below its size;
        // with two options and index 1, the second key in iteration order is shown.
        String key = (String) selectedBankOptions.keySet().toArray()[selectedOptionIndex];
        BankOptionView bankOptionView =
                new BankOptionView(getActivity(),
                        key,
                        selectedBankOptions.get(key),
                        paymentInfo.amount, currencySymbol);
        selectedBankContainer.addView(bankOptionView, layoutParams);
        // The single option shown here is always the last row, so its divider is hidden.
        bankOptionView.findViewById(R.id.payu_emi_option_divider).setVisibility(View.GONE);
        if (selectedBankOptions.size() > 0) {
            // Child 0 is the header, so the option view is child 1.
            selectedBankContainer.getChildAt(1).setSelected(true);
        }
    }

    @Override
    public void onSavedCardPayClick(StoredCard card, String cvv,String eventOriginUri,TrackableHashMap eventProps) {
        // Only the option key is sent to the host, looked up the same way as in
        // showPaymentOptionState.
        String selectedKey = (String) selectedBankOptions.keySet().toArray()[selectedOptionIndex];
        emiClickListener.onEmiSavedCardPay(selectedKey, card, cvv,eventOriginUri);
    }

    @Override
    public void payWithCreditCard(String cardNumber, String cardName, String cardMonth, String cardYear, String cardCVV, boolean saveCard, TrackableHashMap eventProps) {
        String selectedKey = (String) selectedBankOptions.keySet().toArray()[selectedOptionIndex];
        // The incoming event properties are extended with funnel step 5, the "Payment Clicked"
        // label and an origin URI for this page whose last part is "PAY".
        TrackableHashMap event = TrackableHashMap
                .buildUpon()
                .eventProps(eventProps)
                .eventOriginUri(Autils.buildEventOriginUri(getPageFullName(),"","","PAY"))
                .funnelStep(5).label("Payment Clicked");
        emiClickListener.onCreditCardEmiPayClick(selectedKey, cardNumber, cardName, cardMonth, cardYear, cardCVV, saveCard, event);
    }

    static class CardPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;
        private final PaymentInfo paymentInfo;
        private final PayuResponseData payuResponseData;

        public CardPagerAdapter(FragmentManager fm,
                                int pageCount,
                                PaymentInfo paymentInfo,
                                PayuResponseData payuResponseData) {
            super(fm);
            this.pageCount = pageCount;
            this.paymentInfo = paymentInfo;
            this.payuResponseData = payuResponseData;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (pageCount == 1) {
                title = "Credit Card";
            } else {
                switch (position) {
                    case 0:
                        title = "Saved Card";
                        break;
                    case 1:
                        title = "Credit Card";
                        break;
                }
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // The saved-cards list is used only for page 0 of a two-page adapter; every other case
            // gets a card input fragment built from the terms text.
            Fragment fragment;
            if (pageCount == 2 && position == 0) {
                fragment = SavedCardsFragment
                        .CardListFragment.newInstance(paymentInfo, payuResponseData, "");
            } else {
                fragment = CardPaymentFragment.CardInputFragment
                        .newInstance(paymentInfo.tnc,"Credit Card");
            }
            return fragment;
        }
    }

    static class BankOptionView extends FrameLayout {
        private RadioButton radioButton;

        public BankOptionView(Context context,
                              String bankname,
                              PayuEmiAmountAccordingToInterest emiOption,
                              long amount, String currencyName) {
            super(context);
            View optionView = inflate(context,
                    R.layout.payu_emi_option, null);
            radioButton = (RadioButton) optionView.findViewById(R.id.radio_btn_bank_option);
            // The tenure in months is taken from the digits in the option key, so a key whose
            // digits are 12 gives 12; the months label below shows this number.
            int bankDuration = Convert.parseInt(bankname.replaceAll("[^0-9]", ""));
            float interestPercent = Convert.parseFloat(emiOption.getBankRate()) / 1200f;

            double res = (amount * (interestPercent) * Math.pow(1 + interestPercent, bankDuration))
                    / (Math.pow(interestPercent + 1, bankDuration) - 1);

            String timesTxt = String.valueOf(bankDuration);
            SpannableStringBuilder result = new SpannableStringBuilder(timesTxt + " Months");
            // Only the digits of the label are enlarged, to 1.2 times; " Months" keeps the normal
            // size.
            result.setSpan(new RelativeSizeSpan(1.2f), 0, timesTxt.length(), 0);
            DecimalFormat decim = new DecimalFormat("#.00");

            TextView monthsLabelView = (TextView) optionView.findViewById(R.id.month_to_repay_txt);
            monthsLabelView.setText(result);

            TextView interestRateView = (TextView) optionView.findViewById(R.id.interest_rate_txt);
            // Rate, interest paid and monthly amount are shown as PayU returns them, parsed and
            // reformatted to two decimals.
            interestRateView.setText(String.format("%s %%", decim.format(Convert.parseDouble(emiOption.getBankRate()))
            ));
            TextView interestPayableView = (TextView) optionView.findViewById(R.id.interest_payable_txt);
            interestPayableView.setText(String.format("%s %s", currencyName, decim.format(Convert.parseDouble(emiOption.getEmiInterestPaid()))
            ));
            TextView monthAmountView = (TextView) optionView.findViewById(R.id.monthly_amount_txt);
            monthAmountView.setText(String.format("%s %s", currencyName, decim.format(Convert.parseDouble(emiOption.getEmiValue()))
            ));
            addView(optionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            radioButton.setChecked(selected);
        }
    }

    private GetEmiAmountAccordingToInterestApiListener emiResponseCallback = new GetEmiAmountAccordingToInterestApiListener() {
        @Override
        public void onEmiAmountAccordingToInterestApiResponse(PayuResponse payuResponse) {
            // isAdded guards against a response that arrives after the fragment was removed, when
            // its views and getActivity() could no longer be used.
            if (isAdded()) {
                toggleProgress(false, progressView, errorView);
                if (payuResponse != null && payuResponse.getResponseStatus().getCode() == 0) {
                    emiOptionsByBank = payuResponse.getPayuEmiAmountAccordingToInterest();
                    // The loop walks a copy of the keys so it can remove and re-add entries in
                    // emiOptionsByBank without a ConcurrentModificationException; "21" becomes
                    // "ICICI", while a code missing from bankNamesByCode keeps its code as the
                    // name.
                    ArrayList<String> emiOptionBankKeys = new ArrayList<>(emiOptionsByBank.keySet());
                    for(String key : emiOptionBankKeys){
                        String bankName = bankNamesByCode.get(key);
                        if(bankName!=null){
                            emiOptionsByBank.put(bankName,emiOptionsByBank.remove(key));
                        }
                    }

                    // Exclusion runs after renaming, so it only matches keys the loop above left
                    // unchanged.
                    for(String key : excludedBankKeys){
                        emiOptionsByBank.remove(key);
                    }

                    bankNames = new ArrayList<>(emiOptionsByBank.keySet());
                    // The placeholder moves every bank to position 1 or higher, which is why
                    // onItemSelected treats position 0 as no bank.
                    bankNames.add(0,"Select Bank");
                    BankSpinnerAdapter adapter =
                            new BankSpinnerAdapter(getActivity(), bankNames);
                    bankSpinner.setAdapter(adapter);
                    refreshForState();
                } else {
                    // A null or failed response only shows this toast and leaves the spinner
                    // without an adapter.
                    Toast.makeText(getActivity(), "No Emi Options available", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    static class BankSpinnerAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;
        public BankSpinnerAdapter(Context context,
                                  List<String> bankNames) {
            super(context, android.R.layout.simple_spinner_dropdown_item, bankNames);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown reuses the platform row and sets its text again, while the closed
            // spinner uses the app's emi_spinner layout, whose root must be a TextView for the
            // cast to work.
            View view = super.getDropDownView(position, convertView, parent);
            ((TextView) view).setText(getItem(position));
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.emi_spinner, parent, false);
            }
            String bankName = getItem(position);
            ((TextView) view).setText(bankName);
            return view;
        }
    }

    public interface OnEmiClickListener {
        /**
         * bankCodeWrapper receives the selected option key, not a bank code or a bank name.
         */
        void onEmiSavedCardPay(String bankCodeWrapper,
                               StoredCard card,
                               String cvv,String eventOriginUri);
        void onCreditCardEmiPayClick(String bankCodeWrapper,
                                     String cardNumber,
                                     String cardName,
                                     String cardMonth,
                                     String cardYear,
                                     String cardCVV,
                                     boolean cardSaved,
                                     TrackableHashMap eventProps);
    }
}
