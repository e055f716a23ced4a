/*
 * Collects the trip budget for a trip request, either as a tap on one of three preset ranges or as
 * a typed single amount or min/max range. onCreate decodes the saved budget from RTripInputs and
 * builds presets from the first hotel budget. updateViews then shows buttons or text fields
 * depending on hasPresetBudget. Preference updates from budgetCallback can rebuild the presets and
 * redraw. When the budget came from a single price outside India, a currency list is fetched and
 * choosing a currency rewrites the amount. Callers read the result through getBudgetRange and then
 * isInputValid.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.TextUtils;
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
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.CurrencyListRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import org.parceler.Parcels;
import rx.Subscriber;
import rx.Subscription;
import android.support.v4.util.Pair;
import unnamed.BudgetInput;

public class ReqBudgetInputFragment extends ReqInputFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, BudgetInput {

    /**
     * Set by each getBudgetRange call and read back through isInputValid, so it only reflects the
     * latest call.
     */
    private boolean isValid = true;
    private String currency = "Rupee";
    /**
     * Budget decoded from the trip inputs; 0 means nothing was entered, and equal values mean a
     * single amount rather than a range.
     */
    private long minBudget, maxBudget;
    /**
     * True when the preset buttons are shown instead of the text fields; getBudgetRange reads its
     * answer from the matching controls.
     */
    private boolean hasPresetBudget;

    private RTripInputs tripInputs;
    private CustomizeTripOptions.PreferencesBudgets budgets;
    private ArrayList<CustomizeTripOptions.Option> budgetOptions;
    private HashSet<CustomizeTripOptions.Preference> preferences;

    private Spinner currencySpinner;
    private LinearLayout optionsContainer;
    private List<CustomizeTripOptions.Option> selectedOptions;
    private View singleBudgetLayout;
    private View rangeBudgetLayout;
    private EditText minBudgetInput, maxBudgetInput, singleBudgetInput;

    /**
     * Backing list of the spinner adapter; it is filled in place when the currency list arrives,
     * so the adapter must keep sharing this instance.
     */
    private ArrayList<CurrencyDetail> currencyDetails = new ArrayList<>(1);
    private View progressView;
    private TextView budgetTitle;
    /**
     * Only set when the trip carries a single price and the device is not in an Indian country; it
     * gates the currency request and the spinner's visibility.
     */
    private boolean needsCurrencyConversion;

    private Subscription budgetSubscription;
    private View selectedView = null;

    protected View rootView;

    /**
     * Trip inputs and budgets travel through the argument bundle as Parceler wrappers so they
     * survive fragment recreation; onCreate unwraps them under the same keys.
     */
    public static ReqBudgetInputFragment newInstance(RTripInputs tripInputs,
                                                     CustomizeTripOptions.PreferencesBudgets budgets) {
        ReqBudgetInputFragment fragment = new ReqBudgetInputFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_package", Parcels.wrap(tripInputs));
        args.putParcelable("budget_list", Parcels.wrap(budgets));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            tripInputs = (RTripInputs) Parcels.unwrap(args.getParcelable("arg_package"));
            budgets = (CustomizeTripOptions.PreferencesBudgets) Parcels.unwrap(args.getParcelable("budget_list"));
            // Must run before building the presets, because matchesCurrentBudget compares against
            // minBudget and maxBudget.
            initBudget();
            if (budgets != null) {
                // Presets start from the first hotel budget entry; budgetCallback may replace them
                // later with a preference-based total.
                budgetOptions = buildBudgetOptions(budgets.hotels.budgets.get(0).min,
                        budgets.hotels.budgets.get(0).max);
                // && binds tighter than ||, so presets are used when the saved range equals one of
                // them, or when no budget was saved at all (both 0).
                hasPresetBudget = matchesCurrentBudget(budgetOptions)
                        || minBudget == 0 && maxBudget == 0;
            }
        }
    }

    private void initBudget() {
        if (tripInputs != null) {
            currency = tripInputs.currency;
            if (!TextUtils.isEmpty(tripInputs.budgetRange)) {
                StringTokenizer tokenizer;
                try {
                    // StringTokenizer treats each '.' as a delimiter and merges runs of them, so
                    // "2000..5000" yields the tokens "2000" and "5000"; a string without exactly
                    // two tokens leaves both values at their current value.
                    tokenizer = new StringTokenizer(tripInputs.budgetRange, "..");
                    if (tokenizer.countTokens() == 2) {
                        minBudget = Integer.parseInt(tokenizer.nextToken().trim());
                        maxBudget = Integer.parseInt(tokenizer.nextToken().trim());
                        // A reversed range such as "5000..2000" collapses to the single amount
                        // 5000.
                        if (maxBudget < minBudget) {
                            maxBudget = minBudget;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Both are reset even if the first number parsed, so a half-readable range
                    // like "2000..abc" counts as no budget.
                    maxBudget = minBudget = 0;
                }
            } else {
                // With no range stored, the trip's single price becomes both bounds, and the
                // single-amount field is shown later.
                maxBudget = minBudget = tripInputs.price;
                needsCurrencyConversion = !UtilFunctions.isIndianCountry(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_req_budget_input, container, false);
        budgetTitle = (TextView) rootView.findViewById(R.id.txt_budget_title);
        optionsContainer = (LinearLayout) rootView.findViewById(R.id.options_container);
        singleBudgetLayout = rootView.findViewById(R.id.single_budget);
        rangeBudgetLayout = rootView.findViewById(R.id.range_budget);
        progressView = rootView.findViewById(R.id.progress);
        minBudgetInput = (EditText) rootView.findViewById(R.id.input_budget_min);
        maxBudgetInput = (EditText) rootView.findViewById(R.id.input_budget_max);
        minBudgetInput = (EditText) rootView.findViewById(R.id.input_budget_min);
        singleBudgetInput = (EditText) rootView.findViewById(R.id.input_budget);
        currencySpinner = (Spinner) rootView.findViewById(R.id.input_currency);

        // The adapter wraps currencyDetails directly, so the list starts empty and only gets
        // entries once the currency request succeeds.
        final CurrencyAdapter adapter = new CurrencyAdapter(
                getActivity(), R.layout.rtl_spinner_item, currencyDetails
        );
        currencySpinner.setAdapter(adapter);
        currencySpinner.setOnItemSelectedListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (needsCurrencyConversion) {
            progressView.setVisibility(View.VISIBLE);
            // The subscription is kept so onDestroyView can cancel it before the callbacks touch
            // views that no longer exist.
            budgetSubscription = getRequestManager().execute(
                    new CurrencyListRequest(), new ApiCallback<List<CurrencyDetail>>() {
                        @Override
                        protected void onSuccess(List<CurrencyDetail> response) {
                            super.onSuccess(response);
                            progressView.setVisibility(View.GONE);
                            currencyDetails.clear();
                            currencyDetails.addAll(response);
                            ((ArrayAdapter) currencySpinner.getAdapter()).notifyDataSetChanged();

                            // setSelection can fire onItemSelected, which converts the price into
                            // the chosen currency; the probe object carries only the currency, so
                            // the match depends on how CurrencyDetail defines equals.
                            if (needsCurrencyConversion) {
                                // set preferred selection of user currency
                                CurrencyDetail currencyDetail = new CurrencyDetail();
                                currencyDetail.currency = currency;
                                int indexOf = response.indexOf(currencyDetail);
                                if (indexOf >= 0) {
                                    currencySpinner.setSelection(indexOf);
                                }
                            }
                        }

                        @Override
                        protected void onFailure(ApiError error) {
                            super.onFailure(error);
                            progressView.setVisibility(View.GONE);
                        }
                    });
        }
        // Runs right away without waiting for the currency list; the list only refreshes the
        // spinner later.
        updateViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (budgetSubscription != null) {
            budgetSubscription.unsubscribe();
        }
    }

    /**
     * Switches between three layouts: preset buttons, a single amount, or a min/max range. The
     * currency labels are only set for the text-field layouts.
     */
    protected void updateViews(View view) {
        if (hasPresetBudget) {
            optionsContainer.setVisibility(View.VISIBLE);
            rangeBudgetLayout.setVisibility(View.GONE);
            singleBudgetLayout.setVisibility(View.GONE);
            populateOptions();
        } else {
            optionsContainer.setVisibility(View.GONE);

            // set currency unit
            ((TTTextView) rootView.findViewById(R.id.txt_currency_puj1)).setText(
                    UtilFunctions.getCurrencyName(getActivity(), currency));
            ((TTTextView) rootView.findViewById(R.id.txt_currency_puj2)).setText(
                    UtilFunctions.getCurrencyName(getActivity(), currency));
            ((TTTextView) rootView.findViewById(R.id.txt_currency_puj3)).setText(
                    UtilFunctions.getCurrencyName(getActivity(), currency));

            // A null tripInputs always falls into the range layout, even when both values are 0.
            if (tripInputs != null && maxBudget == minBudget) {
                // show user entered a fixed budget
                if (maxBudget != 0) {
                    singleBudgetInput.setText("" + minBudget);
                    singleBudgetInput.setSelection(singleBudgetInput.getText().length());
                }
                rangeBudgetLayout.setVisibility(View.GONE);
                singleBudgetLayout.setVisibility(View.VISIBLE);

                // if country is indian, no conversion is needed so hide currency selection
                currencySpinner.setVisibility(needsCurrencyConversion ? View.VISIBLE : View.GONE);
                singleBudgetLayout.findViewById(R.id.txt_currency_puj3)
                        .setVisibility(!needsCurrencyConversion ? View.VISIBLE : View.GONE);
            } else {
                // show user entered a budget range
                if (minBudget != 0 || maxBudget > 0) {
                    minBudgetInput.setText("" + minBudget);
                    minBudgetInput.setSelection(minBudgetInput.getText().length());
                }
                if (maxBudget != 0) {
                    maxBudgetInput.setText("" + maxBudget);
                    maxBudgetInput.setSelection(maxBudgetInput.getText().length());
                }
                rangeBudgetLayout.setVisibility(View.VISIBLE);
                singleBudgetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits [min, max] into three consecutive ranges rounded up to 1000 for rupees or 100
     * otherwise. Example in rupees with min 2500 and max 9200: min1 = 3000 and max1 = 10000.
     * oneSeg = ceil(7000/3/1000)*1000 = 3000, max2 = 6000 and min3 = 9000. The options are
     * 3000..6000, 6000..9000 and 9000..10000. Because of rounding, the last segment can be narrow
     * or empty. Adjacent options share their boundary value.
     */
    private ArrayList<CustomizeTripOptions.Option> buildBudgetOptions(double min, double max) {
        ArrayList<CustomizeTripOptions.Option> options = new ArrayList<>(3);
        CustomizeTripOptions.Option tempOption;
        int flushSize = UtilFunctions.isRupeeCurrency(budgets.currency) ? 1000 : 100;
        String currencyName = UtilFunctions.getCurrencyName(getActivity(), budgets.currency);

        // round up to multiples of flushSize
        double min1 = Math.ceil(min / flushSize) * flushSize;
        double max1 = Math.ceil(max / flushSize) * flushSize;

        double oneSeg = Math.ceil(((max1 - min1) / 3) / flushSize) * flushSize;

        double max2 = Math.ceil((min1 + oneSeg) / flushSize) * flushSize;
        double min3 = Math.ceil((max2 + oneSeg) / flushSize) * flushSize;

        NumberFormat formatter = NumberFormat.getIntegerInstance();

        tempOption = new CustomizeTripOptions.Option();
        // The lower bound doubles as the option id, so two options with equal lower bounds would
        // share an id.
        tempOption.optionId = (int) min1;
        // The label uses locale-grouped numbers with the currency name before each bound, while
        // val keeps the plain integers that the parsing code reads.
        tempOption.name = currencyName + formatter.format((int) min1) +
                ".." + currencyName + formatter.format((int) max2);
        tempOption.val.add("" + (int) min1);
        tempOption.val.add("" + (int) max2);
        options.add(tempOption);

        tempOption = new CustomizeTripOptions.Option();
        tempOption.optionId = (int) max2;
        tempOption.name = currencyName + formatter.format((int) max2) +
                ".." + currencyName + formatter.format((int) min3);
        tempOption.val.add("" + (int) max2);
        tempOption.val.add("" + (int) min3);
        options.add(tempOption);

        tempOption = new CustomizeTripOptions.Option();
        tempOption.optionId = (int) min3;
        tempOption.name = currencyName + formatter.format((int) min3) +
                ".." + currencyName + formatter.format((int) max1);
        tempOption.val.add("" + (int) min3);
        tempOption.val.add("" + (int) max1);
        options.add(tempOption);

        return options;
    }

    /**
     * The val strings come from integer casts in buildBudgetOptions, so parseInt succeeds on them;
     * only an exact match of both bounds counts.
     */
    private boolean matchesCurrentBudget(List<CustomizeTripOptions.Option> options) {
        for (CustomizeTripOptions.Option option : options) {
            if (minBudget == Integer.parseInt(option.val.get(0))
                    && maxBudget == Integer.parseInt(option.val.get(1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the buttons from scratch each time, so repeated updateViews calls do not stack
     * duplicates. The option equal to the current budget is preselected. The returned view is
     * remembered so the next click can clear it.
     */
    private void populateOptions() {
        optionsContainer.removeAllViews();
        selectedOptions = new ArrayList<>(1);
        for (CustomizeTripOptions.Option option : budgetOptions) {
            if (minBudget == Integer.parseInt(option.val.get(0))
                    && maxBudget == Integer.parseInt(option.val.get(1))) {
                selectedOptions.add(option);
            }
        }
        // start option addition
        selectedView = addOptionButtons(budgetOptions, selectedOptions, 2, optionsContainer, this);
    }

    @Override
    public void onClick(View view) {
        // Clearing the previously tapped button first makes the buttons behave as a single choice.
        if (selectedView != null && !view.equals(selectedView))
            deselectPrevious();
        Object tag = view.getTag(R.id.tag_selected);
        CustomizeTripOptions.Option currentTag = (CustomizeTripOptions.Option)
                view.getTag(R.id.customization_option);
        // A button that has never been tapped has no selected tag, so its first tap always selects
        // it.
        if (tag == null) {
            view.setTag(R.id.tag_selected, true);
            view.setBackgroundResource(R.drawable.bg_btn_primary);
            ((TextView) view).setTextColor(Color.WHITE);
        } else {
            boolean isChecked = (boolean) view.getTag(R.id.tag_selected);
            if (isChecked) {
                view.setBackgroundResource(R.drawable.bg_btn_primary_outline);
                ((TextView) view).setTextColor(getResources().getColor(R.color.color_fte_primary));
            } else {
                view.setBackgroundResource(R.drawable.bg_btn_primary);
                ((TextView) view).setTextColor(Color.WHITE);
            }
            view.setTag(R.id.tag_selected, !isChecked);
        }

        selectedView = view;

        // selectedOptions toggles in step with the button's visual state; getBudgetRange reads
        // only its first entry.
        if (!selectedOptions.contains(currentTag)) {
            selectedOptions.add(currentTag);
        } else {
            selectedOptions.remove(currentTag);
        }
    }

    /**
     * Resets the remembered button to its outlined look and drops its option, so a newly tapped
     * option does not sit beside the old one.
     */
    private void deselectPrevious() {
        if (selectedView != null) {
            boolean isChecked = (boolean) selectedView.getTag(R.id.tag_selected);
            CustomizeTripOptions.Option currentTag = (CustomizeTripOptions.Option)
                    selectedView.getTag(R.id.customization_option);
            if (isChecked) {
                selectedView.setBackgroundResource(R.drawable.bg_btn_primary_outline);
                ((TextView) selectedView).setTextColor(getResources().getColor(R.color.color_fte_primary));
            }
            selectedView.setTag(R.id.tag_selected, false);
            if (selectedOptions.contains(currentTag)) {
                selectedOptions.remove(currentTag);
            }
        }
    }

    /**
     * Returns the currency and an "a..b" range string. null means either no budget was given
     * (isValid stays true) or the input was rejected (isValid false with a Snackbar). Callers must
     * check isInputValid to tell these apart.
     */
    public Pair<String, String> getBudgetRange() {
        Pair<String, String> budget;
        isValid = true;
        if (hasPresetBudget) {

            if (selectedOptions == null || selectedOptions.size() == 0) {
                return null;
            }

            // Preset ranges are reported in the budgets' currency, not in the fragment's currency
            // field.
            String range = Integer.parseInt(selectedOptions.get(0).val.get(0))
                    + ".." + Integer.parseInt(selectedOptions.get(0).val.get(1));
            budget = new Pair<>(budgets.currency, range);

        } else {

            try {
                int min, max;
                // Whichever layout updateViews made visible decides which fields are read; an
                // empty field counts as 0.
                if (singleBudgetLayout.getVisibility() == View.VISIBLE) {
                    min = TextUtils.isEmpty(singleBudgetInput.getText().toString())
                            ? 0 : Integer.parseInt(singleBudgetInput.getText().toString());
                    max = min;
                } else {
                    min = TextUtils.isEmpty(minBudgetInput.getText().toString())
                            ? 0 : Integer.parseInt(minBudgetInput.getText().toString());
                    max = TextUtils.isEmpty(maxBudgetInput.getText().toString())
                            ? 0 : Integer.parseInt(maxBudgetInput.getText().toString());
                }

                if (min == 0 && max == 0) {
                    return null;
                }
                // Typing only a minimum, e.g. min 3000 with max empty (0), is rejected here as a
                // reversed range.
                if (max < min) {
                    isValid = false;
                    Snackbar.make(getParentFragment().getView(), R.string.err_budget_range, Snackbar.LENGTH_SHORT).show();
                    return null;
                }

                String range = min + ".." + max;
                budget = new Pair<>(currency, range);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                isValid = false;
                Snackbar.make(getParentFragment().getView(), "Budget format is invalid.", Snackbar.LENGTH_SHORT).show();
                return null;
            }

        }

        return budget;
    }

    public boolean isInputValid() {
        return isValid;
    }

    /**
     * The first preference with customizationId 22 decides the result by its first option's id;
     * without such a preference the result is false.
     */
    private boolean hasSpecialPreference() {
        for (CustomizeTripOptions.Preference preference : preferences) {
            if (preference.customizationId == 22) {
                return preference.options.get(0).optionId == 95;
            }
        }
        return false;
    }

    /**
     * Each onNext merges the incoming preferences into the stored set. When the special preference
     * is active, it totals flight and hotel costs into new presets, then redraws. Errors and
     * completion are ignored.
     */
    public Subscriber<ArrayList<CustomizeTripOptions.Preference>> budgetCallback() {
        return new Subscriber<ArrayList<CustomizeTripOptions.Preference>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ArrayList<CustomizeTripOptions.Preference> preferences) {
                applyPreferences(preferences);
            }

            public void applyPreferences(ArrayList<CustomizeTripOptions.Preference> preferences) {
                // Without budget data there is nothing to price, so the update is dropped before
                // the preference set is touched.
                if (budgets == null) return;

                if (ReqBudgetInputFragment.this.preferences == null) {
                    ReqBudgetInputFragment.this.preferences = new HashSet<>(preferences);
                } else {
                    // Removing before adding replaces stored entries that are equal to incoming
                    // ones with the new instances, since addAll alone keeps the existing element.
                    ReqBudgetInputFragment.this.preferences.removeAll(preferences);
                    ReqBudgetInputFragment.this.preferences.addAll(preferences);
                }

                int min = 0, max = 0;
                boolean isSpecialPref = hasSpecialPreference();
                if (isSpecialPref) {
                    for (CustomizeTripOptions.Preference pref : ReqBudgetInputFragment.this.preferences) {
                        if (pref.customizationId == 23
                                && pref.options.get(0).optionId == 97) {
                            min += budgets.flight;
                            max += budgets.flight;
                        } else if (pref.customizationId == 2 && isSpecialPref && budgets.hotels != null) {
                            int calcMin = 0, calcMax = 0, daysDiff;

                            daysDiff = tripInputs.days - budgets.hotels.days;

                            for (CustomizeTripOptions.Option option : pref.options) {
                                for (CustomizeTripOptions.Budget budget : budgets.hotels.budgets) {
                                    if (option.name.contains("" + budget.rating)) {
                                        // only the first budget matching the option's rating counts
                                        int itemMin = budget.min + budget.perDay * daysDiff;
                                        if (itemMin > calcMin) {
                                            calcMin = itemMin;
                                            calcMax = budget.max + budget.perDay * daysDiff;
                                        }
                                        break;
                                    }
                                }
                            }
                            max += calcMax;
                            min += calcMin;
                        }
                    }
                }

                // A non-positive total drops back to manual entry instead of building presets from
                // it.
                if (min <= 0 || max <= 0) {
                    hasPresetBudget = false;
                } else {
                    budgetOptions = buildBudgetOptions(min, max);
                    hasPresetBudget = matchesCurrentBudget(budgetOptions)
                            || minBudget == 0 && maxBudget == 0;
                }
                // getView() is the same root view; updateViews works on the stored fields.
                updateViews(getView());
            }
        };
    }

    /**
     * Records the chosen currency and, when the budget came from a single price, converts it. The
     * price is scaled by the user currency's rate and divided by the chosen currency's rate, e.g.
     * 100 × 70 / 1 = 7000, truncated to an int.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        currency = currencyDetails.get(position).currency;

        if (tripInputs != null && TextUtils.isEmpty(tripInputs.budgetRange) && tripInputs.price > 0) {
            // convert the price value to the selected currency
            CurrencyDetail currencyDetail = new CurrencyDetail();
            currencyDetail.currency = tripInputs.currency;
            int indexOfUserCurrency = currencyDetails.indexOf(currencyDetail);
            float conversionRate = currencyDetails.get(indexOfUserCurrency).conversionRate;
            float userPrice = tripInputs.price * conversionRate;
            singleBudgetInput.setText("" + (int) (userPrice / currencyDetails.get(position).conversionRate));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shows each currency as its bold currency name followed by its code, in both the closed
     * spinner and its dropdown.
     */
    public static class CurrencyAdapter extends ArrayAdapter<CurrencyDetail> {

        public CurrencyAdapter(Context context, int resource, List<CurrencyDetail> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so only new rows are created
            // and looked up.
            if (convertView == null) {
                view = createItemView();
                holder = new ViewHolder();
                holder.label = (TextView) view;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            final CurrencyDetail currencyDetail = getItem(position);
            holder.label.setText(Html.fromHtml("<b>" + UtilFunctions.getCurrencyName(
                    getContext(), currencyDetail.currency) + "</b> " + currencyDetail.currency));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view;
            ViewHolder holder;
            if (convertView == null) {
                // Dropdown rows use the inflated rtl_spinner_item layout, whereas the closed
                // spinner uses the TextView built by createItemView.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.rtl_spinner_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.txt_item);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final CurrencyDetail currencyDetail = getItem(position);
            holder.label.setText(Html.fromHtml("<b>" + UtilFunctions.getCurrencyName(
                    getContext(), currencyDetail.currency) + "</b> " + currencyDetail.currency));
            return view;
        }

        /**
         * Minimum sizes of 50×30 dp are converted to pixels for the current screen density.
         */
        private TextView createItemView() {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            view.setMinimumWidth(UtilFunctions.dpToPx(getContext(), 50.0F));
            view.setMinimumHeight(UtilFunctions.dpToPx(getContext(), 30.0F));
            return view;
        }

        public static class ViewHolder {
            public TextView label;
        }
    }
}
