/*
 * Card that takes a trip budget answer in one of two modes: a free amount typed into a text field
 * with a currency spinner, or a grid of single-choice range buttons whose labels are computed from
 * the question's hotel prices, the traveller count and an optional flight price. setQuestion
 * stores the inputs, and every setter passes control to updateBudgetView, which picks the mode and
 * rebuilds that part of the card. The text watcher, the spinner listener and the button click
 * handler write the user's choice straight back into the shared Question object: its value, its
 * currency and the options' selected flags.
 */
package com.dallezo.traveller.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CurrencyDetail;
import com.dallezo.traveller.model.slider.HotelInfo;
import com.dallezo.traveller.model.slider.Option;
import com.dallezo.traveller.model.slider.Question;
import com.dallezo.traveller.ui.ReqBudgetInputFragment;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;

import rx.Subscription;

public class BudgetQuestionView extends CardView implements TextWatcher,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * The order fixes spinner positions: initViews builds currencyDetails from this array in the
     * same order, and onItemSelected maps position i to entry i.
     */
    public static String[] currencyNames = {"Dollar", "Euro", "Rupee", "JPY",
            "SGD", "PHP", "GBP", "AED", "AUD", "CAD", "SAR", "LBP",
            "ZAR", "PKR", "MYR", "NZD", "CHF"};
    /**
     * Filled in initViews after it has been handed to the currency adapter; the spinner's rows
     * come from this list.
     */
    private ArrayList<CurrencyDetail> currencyDetails = new ArrayList<>(1);
    private EditText valueEditText;
    private Spinner currencySpinner;
    private View inputContainer;
    private LinearLayout hotelContainer;
    private TextView titleView;
    private Subscription subscription;
    private View closedPlaceholderView;
    private LayoutInflater layoutInflater;
    /**
     * The default "no" keeps the card in free-amount mode until a hotel type is set.
     */
    private String budgetType = "no";
    private boolean withFlight;
    /**
     * Set once in initViews; when true, range buttons may be used and the currency spinner is
     * hidden in free-amount mode.
     */
    private boolean isRangeEnabled;
    private Question question;
    private int travellerCount;
    private String flightClass;
    /**
     * Options currently chosen among the range buttons; cleared before each rebuild, refilled from
     * the Option.selected flags, then kept in step by onClick.
     */
    protected ArrayList<Option> selectedOptions = new ArrayList<Option>();
    /**
     * Every button made by the last createOptionButtons call, used by onClick to deselect the
     * others.
     */
    protected ArrayList<TTButton> optionButtons = new ArrayList<TTButton>();
    /**
     * Shared by all option buttons: wrap content with 8dp side margins.
     */
    protected LinearLayout.LayoutParams buttonLayoutParams;

    public BudgetQuestionView(Context context) {
        this(context, null, 0);
    }

    public BudgetQuestionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BudgetQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases any Rx subscription held when the view leaves the window.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void initViews(Context context) {

        this.layoutInflater = LayoutInflater.from(context);
        buttonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = UtilFunctions.dpToPx(getContext(), 8.0F);
        buttonLayoutParams.rightMargin = UtilFunctions.dpToPx(getContext(), 8.0F);

        // Inflated without a parent and added as this card's child at the end of initViews.
        View view = layoutInflater.inflate(R.layout.budget_question_view, null, false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        hotelContainer = (LinearLayout) view.findViewById(R.id.ll_hotel);
        inputContainer = view.findViewById(R.id.ll_custom);
        closedPlaceholderView = view.findViewById(R.id.tv_message);


        valueEditText = (EditText) view.findViewById(R.id.et_value);
        // Every edit is mirrored into question.value by afterTextChanged.
        valueEditText.addTextChangedListener(this);
        currencySpinner = (Spinner) view.findViewById(R.id.spinner_currency);
        final ReqBudgetInputFragment.CurrencyAdapter currencyAdapter = new ReqBudgetInputFragment.CurrencyAdapter(getContext(),
                R.layout.auto_complete_list, currencyDetails);
        currencySpinner.setAdapter(currencyAdapter);
        currencySpinner.setOnItemSelectedListener(this);

        final Context contextWrapper = getContext();
        isRangeEnabled = UtilFunctions.isIndianCountry(contextWrapper);

        // The list was given to the adapter while it was empty, so it is filled here and the
        // adapter is notified afterwards so the spinner shows the entries.
        currencyDetails.clear();
        for (String currency : currencyNames) {
            CurrencyDetail currencyDetail = new CurrencyDetail();
            currencyDetail.currency = currency;
            currencyDetails.add(currencyDetail);
        }

        ((ArrayAdapter) currencySpinner.getAdapter()).notifyDataSetChanged();
        addView(view);
    }

    /**
     * Selects the spinner row for a currency name. indexOf compares with CurrencyDetail.equals, so
     * the probe, which carries only the name, matches as that equals method decides; an unknown
     * name leaves the selection unchanged.
     */
    public void selectCurrency(String curr) {
        CurrencyDetail currencyDetail = new CurrencyDetail();
        currencyDetail.currency = curr;
        int index = currencyDetails.indexOf(currencyDetail);
        if (index >= 0) {
            currencySpinner.setSelection(index);
        }
    }

    /**
     * Must be called before setWithFlight or setBudgetType, since updateBudgetView reads question.
     * Stores all inputs, rebuilds the view, then shows the required marker when
     * Question.isDesktopOrAll accepts question.required.
     */
    public void setQuestion(
            final Question question,
            int travellerCount,
            String flightClass,
            boolean withFlight, String budgetType) {
        this.question = question;
        this.travellerCount = travellerCount;
        this.flightClass = flightClass;
        this.withFlight = withFlight;
        this.budgetType = budgetType;
        updateBudgetView();
        final boolean isVisibleOnDesktop = Question.isDesktopOrAll(this.question.required);
        findViewById(R.id.tv_question_required).setVisibility(isVisibleOnDesktop ? VISIBLE : GONE);
    }

    public void setWithFlight(boolean withFlight) {
        this.withFlight = withFlight;
        updateBudgetView();
    }

    public void setBudgetType(String budgetType) {
        this.budgetType = budgetType;
        updateBudgetView();
    }

    /**
     * Runs on every setter, so it rebuilds from scratch. Range mode needs isRangeEnabled,
     * non-empty hotelInfo and a budgetType other than "no" that matches a hotelInfo type.
     */
    private void updateBudgetView() {
        // The title reads With or Without, depending on withFlight, formatted into the string
        // resource.
        titleView.setText(getContext().getString(R.string.title_budget_with_without_flight, withFlight ? "With" : "Without"));
        if (isRangeEnabled
                && question.hotelInfo.size() != 0
                && !"no".equals(budgetType)
                && hasHotelInfo(budgetType)) {
            question.isBudgetRange = true;
            // Range mode hides the free-amount input and rebuilds the button grid from scratch,
            // dropping old buttons and selections.
            inputContainer.setVisibility(GONE);
            hotelContainer.setVisibility(VISIBLE);

            hotelContainer.removeAllViews();
            selectedOptions.clear();
            // The flight price for flightClass is added to every bound only when withFlight is
            // set; otherwise the bounds are hotel prices alone.
            int flightPrice = 0;
            if (withFlight) {
                flightPrice = question.flightPrice.getWithDefault(flightClass);
            }
            HotelInfo hotelInfo = new HotelInfo();
            hotelInfo.type = budgetType;

            // The hasHotelInfo check in the condition guarantees this index is at least 0, so the
            // get below finds the matching entry.
            int hotelInfoIndex = question.hotelInfo.indexOf(hotelInfo);
            hotelInfo = question.hotelInfo.get(hotelInfoIndex);

            // Forces three buttons per row in the grid built by createOptionButtons.
            question.noOfColumns = 3;
            final Option option = new Option();

            //special case to mark budget
            option.id = "430";
            // Each matched option's name becomes its lower bound and its value the range text.
            // Example: travellerCount 2, hotelInfo.min 1000, hotelInfo.budget 2000 and flightPrice
            // 500 give name "2500" and value "2500...4500". An id absent from question.options is
            // skipped.
            int index = question.options.indexOf(option);
            if (index > -1) {
                final Option temp = question.options.get(index);
                temp.name = String.valueOf(
                        travellerCount * hotelInfo.min + flightPrice);
                temp.value = String.format("%s...%d", temp.name,
                        travellerCount * hotelInfo.budget + flightPrice);
            }

            //special case to mark budget
            option.id = "431";
            // Middle tier: lower bound from budget, upper bound from standard.
            index = question.options.indexOf(option);
            if (index > -1) {
                final Option temp = question.options.get(index);
                temp.name = String.valueOf(
                        travellerCount * hotelInfo.budget + flightPrice);
                temp.value = String.format("%s...%d", temp.name,
                        travellerCount * hotelInfo.standard + flightPrice);
            }

            //special case to mark budget
            option.id = "432";
            // Top tier: lower bound from standard, upper bound from deluxe.
            index = question.options.indexOf(option);
            if (index > -1) {
                final Option temp = question.options.get(index);
                temp.name = String.valueOf(
                        travellerCount * hotelInfo.standard + flightPrice);
                temp.value = String.format("%s...%d", temp.name,
                        travellerCount * hotelInfo.deluxe + flightPrice);
            }

            // Passing this as the listener routes button taps to onClick below; the returned
            // selected view is not used here.
            createOptionButtons(question, selectedOptions, hotelContainer, this);
        } else {
            // Free-amount mode restores the stored amount and currency into the inputs.
            inputContainer.setVisibility(VISIBLE);
            hotelContainer.setVisibility(GONE);
            question.isBudgetRange = false;
            // When range is enabled but no matching hotel type exists, the spinner stays hidden,
            // so only the number is entered.
            currencySpinner.setVisibility(isRangeEnabled ? GONE : VISIBLE);
            // setText triggers afterTextChanged, which writes the same text back to
            // question.value.
            valueEditText.setText(question.value);
            selectCurrency(question.currency);
        }

    }

    /**
     * True when question.hotelInfo has an entry equal to a probe carrying only the type, as
     * HotelInfo.equals decides.
     */
    private boolean hasHotelInfo(String type) {
        HotelInfo probe = new HotelInfo();
        probe.type = type;
        return question.hotelInfo.indexOf(probe) >= 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Stores the raw text, including an empty string, as the answer; no numeric parsing
        // happens here.
        this.question.value = s ==  null? null : s.toString();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes currencyDetails, which holds the same entries in the same order as
        // the adapter's rows.
        question.currency = currencyDetails.get(i).currency;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Builds one button per question option into group and starts a new row LinearLayout every
     * noOfColumns options; with 7 options and 3 columns, rows start at i = 0, 3 and 6 and hold 3,
     * 3 and 1 buttons. Options flagged selected are added to selectedOptions and drawn filled.
     * Returns the last selected button, or null when none is.
     */
    public View createOptionButtons(Question question, ArrayList<Option> selectedOptions, ViewGroup group, OnClickListener onClickListener) {

        final ViewGroup parent = (ViewGroup) group;
        LinearLayout.LayoutParams linearLayoutParams = null;
        LinearLayout singleLineLayout = null;
        final int optionButtonsSize = question.options.size();

        linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // last button created in the selected state, returned to the caller
        View selectedView = null;
        // Only the buttons of this call are tracked, so onClick deselects within the current grid.
        optionButtons.clear();
        for (int i = 0; i < optionButtonsSize; i++) {

            if (i % question.noOfColumns == 0) {
                singleLineLayout = new LinearLayout(getContext());
                // Row orientation comes from question.orientation; any value other than
                // "horizontal", including null, stacks the buttons vertically.
                singleLineLayout.setOrientation("horizontal".equals(question.orientation) ?
                        LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                parent.addView(singleLineLayout, linearLayoutParams);
                linearLayoutParams.topMargin = UtilFunctions.dpToPx(getContext(), 10.0F);
            }

            final Option option = question.options.get(i);
            if (option.selected) {
                selectedOptions.add(option);
            }

            final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(
                    getContext(), R.style.optionStyle);
            final TTButton optionButton = new TTButton(contextWrapper);
            optionButton.setText(" " + option.name + " ");
            optionButton.setFocusable(true);
            optionButton.setSingleLine();
            optionButton.setGravity(Gravity.CENTER);
            // Styling follows selectedOptions, which may also hold options added before this call.
            if (!selectedOptions.contains(option)) {
                // The R.id.day_no tag holds the Boolean selected state read by onClick; the
                // R.id.img tag, set below, holds the Option.
                optionButton.setTag(R.id.day_no, false);
                optionButton
                        .setBackgroundResource(R.drawable.bt_border_blue_selector);
                optionButton.setTextColor(getResources().getColor(
                        R.color.theme_color));
            } else {
                optionButton.setBackgroundResource(R.drawable.bt_bg_blue_selector);
                optionButton.setTextColor(Color.WHITE);
                optionButton.setTag(R.id.day_no, true);
                selectedView = optionButton;
            }
            optionButton.setOnClickListener(onClickListener);
            optionButton.setTag(R.id.img, option);

            singleLineLayout.addView(optionButton, buttonLayoutParams);
            optionButtons.add(optionButton);
        }

        return selectedView;
    }

    /**
     * Toggles the tapped button. Tapping a selected button deselects it and removes its option;
     * tapping an unselected one selects it and deselects every other button, so at most one option
     * stays selected. Option.selected is updated together with the tag and the colours.
     */
    @Override
    public void onClick(View view) {
        // A missing tag counts as not selected.
        final boolean selected = view.getTag(R.id.day_no) == null ? false : (Boolean) view
                .getTag(R.id.day_no);
        if (selected) {
            final Option option = (Option) view.getTag(R.id.img);
            final int index = selectedOptions.indexOf(option);

            if (index >= 0) {
                selectedOptions.remove(index);
            } else {
                // Deselection still goes ahead when the option is not in selectedOptions.
                LogUtils.info("TAG", "not found");
            }
            view.setTag(R.id.day_no, !selected);
            option.selected = !selected;
            view.setBackgroundResource(R.drawable.bt_border_blue_selector);
            ((TextView) view).setTextColor(getResources().getColor(
                    R.color.theme_color));
        } else {

            final Option option = (Option) view.getTag(R.id.img);
            selectedOptions.add(option);
            view.setBackgroundResource(R.drawable.bt_bg_blue_selector);
            ((TextView) view).setTextColor(Color.WHITE);
            view.setTag(R.id.day_no, !selected);

            option.selected = !selected;
            // Single-choice rule: clears the state, styling and list membership of every other
            // button built in this grid.
            for (int i = 0; i < optionButtons.size(); i++) {
                final View othView = optionButtons
                        .get(i);
                if (!othView.equals(view)) {
                    othView.setBackgroundResource(R.drawable.bt_border_blue_selector);
                    ((TextView) othView)
                            .setTextColor(getResources().getColor(
                                    R.color.theme_color));
                    othView.setTag(R.id.day_no, false);
                    final Option othOpt = (Option) othView
                            .getTag(R.id.img);
                    othOpt.selected = false;
                    if (selectedOptions.contains(othOpt)) {
                        selectedOptions.remove(othOpt);
                    }
                }
            }
        }
    }
}
