/*
 * Collects a trip's dates in one of three modes: fixed dates picked on a calendar overlay, a
 * flexible month-plus-week choice made through two grid dialogs, or anytime. onCreate builds the
 * month grid once, and onCreateView wires the buttons and re-applies a saved mode without
 * reopening any picker. The mode buttons go through selectOption, which switches between the fixed
 * and flexible layouts. restoreState takes a bundle of start date, end date and day count, while
 * onDatePicked takes grid picks and updates selectedMonth and selectedWeek. onSaveInstanceState
 * writes these fields under the same keys onCreate reads.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.CalendarFragment;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Page;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import android.databinding.DataBindingUtil;
import unnamed.ReqDateInputBinding;
import android.support.v4.content.ContextCompat;

public class ReqDateInputFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    public String startDatePlaceholder = "Start Date";
    /**
     * Trip length in days; the end date shown is startDate plus numDays minus one, so 0 means no
     * fixed range yet.
     */
    protected int numDays = 0;
    public TextView startDateText;
    public TextView endDateText, startDateIcon, endDateIcon, daysText;
    /**
     * Start date in epoch milliseconds; 0 means unset, and bindViews then treats the fixed range
     * as absent.
     */
    private long startDate;
    private String endDatePlaceholder = "End Date";
    /**
     * Tab passed to the calendar by openCalendar: 0 when the start date, days or Fixed button was
     * used, 1 for the end date.
     */
    private int calendarTab;
    private RTripInputs tripInputs;
    private ReqDateInputBinding binding;
    /**
     * Year pages of month items built once in onCreate; each page holds up to twelve months
     * starting from January.
     */
    private ArrayList<Page> monthPages = new ArrayList<>();
    /**
     * A single page of four week items, rebuilt by buildWeekPage each time a month is picked.
     */
    private ArrayList<Page> weekPages = new ArrayList<>();

    /**
     * Month value in the "MMM''yy" form written by valueFormat; the flexible range shows only when
     * both it and selectedWeek are set.
     */
    private String selectedMonth;
    private String selectedWeek;
    /**
     * One of "Fixed", "Flexible", "Anytime", or null after clearing; it is saved and restored so
     * onCreateView can reselect the matching button.
     */
    private String currentMode;

    public ReqDateInputFragment() {}

    /**
     * The day count travels in the arguments under "DAYS"; onCreate and onCreateView both read it,
     * so it must be set before the fragment is added.
     */
    public static ReqDateInputFragment newInstance(int numOfDays) {
        Bundle extras = new Bundle();
        extras.putInt("DAYS", numOfDays);
        ReqDateInputFragment fragment = new ReqDateInputFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numDays = getArguments().getInt("DAYS", 0);

        // Saved state overrides startDate and numDays only when a positive day count was saved;
        // otherwise the argument value stays.
        if (savedInstanceState != null) {
            selectedMonth = savedInstanceState.getString("selected_month");
            selectedWeek = savedInstanceState.getString("selected_week");
            currentMode = savedInstanceState.getString("current_mode");

            if (savedInstanceState.getInt("selected_days") > 0) {
                startDate = savedInstanceState.getLong("selected_date");
                numDays = savedInstanceState.getInt("selected_days");
            }
        }

        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        // One year of months is enough in January or late December, otherwise two calendar years are listed
        int count = (day < 29 && month == 0) || (day >= 29 && month == 11) ? 12 : 24;
        // After the 28th, the window starts one month later. On 30 December, count is 12, the year
        // moves ahead and the month wraps to 0, so all twelve months of next year are listed and
        // enabled.
        if (day >= 29 && month == 11) {
            year++;
        }
        if (day >= 29) {
            month = (month + 1) % 12;
        }
        // Iteration always starts at January of the chosen year, so index i maps directly to a
        // month and the first enabled index equals month.
        cal.set(year, 0, 1, 0, 0);
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
        SimpleDateFormat valueFormat = new SimpleDateFormat("MMM''yy");
        for (int i = 0; i < count; i++) {
            int monthOfYear = i % 12;
            int pageIndex = i / 12;
            if (monthOfYear == 0) {
                Page page = new Page();
                page.title = yearFormat.format(cal.getTime());
                monthPages.add(page);
            }
            Page.Item item = new Page.Item();
            item.displayName = monthFormat.format(cal.getTime());
            item.value = valueFormat.format(cal.getTime());
            // Only the twelve months from the start month can be selected. Example: on 15 March,
            // month is 2 and count is 24, so items 2 to 13 (March through next February) are
            // enabled.
            item.enabled = i >= month && i < month + 12;
            monthPages.get(pageIndex).items.add(item);
            cal.add(Calendar.MONTH, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The days picker's initial value comes from the arguments and becomes 2 when missing or
        // not positive, apart from the restored numDays field.
        int numOfDays = getArguments().getInt("DAYS", 2);
        if (numOfDays <= 0) {
            numOfDays = 2;
        }

        binding = (ReqDateInputBinding) DataBindingUtil.inflate(inflater,
                R.layout.layout_req_date_input_new, container, false);

        styleTitle();
        binding.btnFixed.setOnClickListener(this);
        binding.btnFlexible.setOnClickListener(this);
        binding.btnAnytime.setOnClickListener(this);
        binding.clearText.setOnClickListener(this);
        binding.daysPicker.setConstraint(1, 30, numOfDays);

        // This must run before the mode switch so the date views exist; it shows a restored fixed
        // range or the placeholders.
        bindViews(binding.fixedDateLayout, savedInstanceState);

        binding.monthPicker.setOnClickListener(this);

        // Passing false re-applies layout visibility for a restored mode without reopening the
        // calendar or grid dialog.
        if (!TextUtils.isEmpty(currentMode)) {
            switch (currentMode) {
                case "Fixed":
                    selectOption(R.id.btn_fixed, false);
                    break;
                case "Flexible":
                    selectOption(R.id.btn_flexible, false);
                    break;
                case "Anytime":
                    selectOption(R.id.btn_anytime, false);
                    break;
            }
        }

        return binding.getRoot();
    }

    /**
     * Weeks are enabled by the first day still available in the picked month, and a start day of
     * 29 or later enables all four. Example: start day 10 disables week 1 (10 is not below 8) and
     * enables weeks 2 to 4.
     */
    private void buildWeekPage(int startDay) {
        weekPages.clear();
        Page page = new Page();

        Page.Item week1 = new Page.Item();
        week1.displayName = getString(R.string.week_value, 1);
        week1.value = getString(R.string.week_value, 1);
        week1.enabled = startDay >= 29 || startDay < 8;
        page.items.add(week1);

        Page.Item week2 = new Page.Item();
        week2.displayName = getString(R.string.week_value, 2);
        week2.value = getString(R.string.week_value, 2);
        week2.enabled = startDay >= 29 || startDay < 15;
        page.items.add(week2);

        Page.Item week3 = new Page.Item();
        week3.displayName = getString(R.string.week_value, 3);
        week3.value = getString(R.string.week_value, 3);
        week3.enabled = startDay >= 29 || startDay < 22;
        page.items.add(week3);

        Page.Item week4 = new Page.Item();
        week4.displayName = getString(R.string.week_value, 4);
        week4.value = getString(R.string.week_value, 4);
        week4.enabled = startDay >= 29 || startDay < 29;
        page.items.add(week4);

        weekPages.add(page);
    }

    /**
     * The "(Choose any)" part is shrunk to 70% and the trailing asterisk is recoloured; span
     * offsets come from the literal lengths, so the strings must stay in step.
     */
    private void styleTitle() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Days & Date ");
        builder.append("(Choose any)");
        builder.append("*");
        builder.setSpan(new RelativeSizeSpan(0.7f), "Days & Date ".length(),
                "Days & Date ".length() + "(Choose any)".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), 2131099903)),
                builder.length() - 1, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        binding.titleText.setText(builder);
    }

    /**
     * checkIt is true only for user clicks from onClick; then Fixed opens the calendar and
     * Flexible opens the month grid. Every mode shows the clear button and hides the empty-state
     * view.
     */
    private void selectOption(@IdRes int id, boolean checkIt) {
        binding.clearText.setVisibility(View.VISIBLE);

        updateSelection(id);

        switch (id) {
            case R.id.btn_fixed:
                currentMode = "Fixed";
                binding.fixedDateLayout.setVisibility(View.VISIBLE);
                binding.flexibleDateLayout.setVisibility(View.GONE);

                if (checkIt) {
                    int[] loc = new int[2];
                    binding.btnFixed.getLocationInWindow(loc);
                    calendarTab = 0;
                    // The calendar is anchored at the button's horizontal centre and half its
                    // height above its top edge, in window coordinates.
                    openCalendar(binding.btnFixed, loc[0] + (binding.btnFixed.getWidth() >> 1), loc[1] - (binding.btnFixed.getHeight() >> 1));
                }

                binding.noSelectionView.setVisibility(View.GONE);
                break;
            case R.id.btn_flexible:
                currentMode = "Flexible";
                binding.fixedDateLayout.setVisibility(View.GONE);
                binding.flexibleDateLayout.setVisibility(View.VISIBLE);

                if (checkIt) {
                    showDialog(GridDialog.newInstance(monthPages, "Select Start Date Month", 1, 3, 1),
                            "BaseDialogFragment");
                }

                // Refreshes the flexible label so a restored month and week show again, or the
                // placeholder if either is missing.
                updateWeekText();

                binding.noSelectionView.setVisibility(View.GONE);

                break;
            case R.id.btn_anytime:
                currentMode = "Anytime";
                binding.fixedDateLayout.setVisibility(View.GONE);
                binding.flexibleDateLayout.setVisibility(View.VISIBLE);
                showAnytime();

                binding.noSelectionView.setVisibility(View.GONE);
                break;
        }
    }

    public int getNumDays() {
        return numDays;
    }

    public long getStartDate() {
        return startDate;
    }

    public boolean isFlexibleChecked() {
        return binding.flexibleCheck.isChecked();
    }

    /**
     * Returns null unless both month and week were picked; otherwise it joins them as "month -
     * week".
     */
    public String getSelectedDateRange() {
        if (TextUtils.isEmpty(selectedMonth) || TextUtils.isEmpty(selectedWeek))
            return null;
        return String.format("%s - %s", selectedMonth, selectedWeek);
    }

    public int getDaysPicked() {
        return binding.daysPicker.getValue();
    }

    /**
     * Picks one of three displays: a saved startDate with a positive numDays, a trip-input start
     * date in "yyyy-MM-dd", or placeholders with the icons hidden.
     */
    public void bindViews(View root, Bundle args) {

        startDateText = (TextView) root.findViewById(R.id.start_date_text);
        endDateText = (TextView) root.findViewById(R.id.end_date_text);
        startDateIcon = (TextView) root.findViewById(R.id.start_date_icon);
        endDateIcon = (TextView) root.findViewById(R.id.end_date_icon);
        daysText = (TextView) root.findViewById(R.id.num_days_text);

        daysText.setOnTouchListener(this);
        startDateText.setOnTouchListener(this);
        endDateText.setOnTouchListener(this);

        if (numDays > 0 && startDate > 0) {
            startDateText.setText(DateTimeUtils.formatDateWithPattern(startDate,
                    "EEE, dd MMM yy"));

            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(startDate);
            // The end date is inclusive: a 3-day trip starting on the 10th ends on the 12th.
            endDate.add(Calendar.DATE, (numDays - 1));
            endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate.getTimeInMillis(),
                    "EEE, dd MMM yy"));
            endDateText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            startDateIcon.setVisibility(View.VISIBLE);
            endDateIcon.setVisibility(View.VISIBLE);
            startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        } else if (tripInputs != null && !TextUtils.isEmpty(tripInputs.startDate)) {


            // A parse failure is only printed; the icons are still shown over whatever text the
            // views already held.
            try {
                startDate = DateTimeUtils.parseDateWithPattern(tripInputs.startDate, "yyyy-MM-dd");
                startDateText.setText(DateTimeUtils.formatDateWithPattern(startDate,
                        "EEE, dd MMM yy"));

                Calendar endDate = Calendar.getInstance();
                endDate.setTimeInMillis(startDate);
                endDate.add(Calendar.DATE, (numDays - 1));
                endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate.getTimeInMillis(),
                        "EEE, dd MMM yy"));
                endDateText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            startDateIcon.setVisibility(View.VISIBLE);
            endDateIcon.setVisibility(View.VISIBLE);
            startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
            endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        } else {
            startDateText.setText(startDatePlaceholder);
            endDateText.setText(endDatePlaceholder);
            startDateIcon.setVisibility(View.GONE);
            endDateIcon.setVisibility(View.GONE);
        }

        // This is written in all three branches, so the placeholder state reads "0 days" when
        // numDays is 0.
        daysText.setText(String.format("%d days", numDays));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_fixed:
            case R.id.btn_anytime:
            case R.id.btn_flexible:
                selectOption(id, true);
                break;
            case R.id.clear_text:
                // Clearing hides this button, drops the mode and both layouts, and shows the
                // empty-state view; picked dates and month/week values are kept.
                view.setVisibility(View.INVISIBLE);
                updateSelection(getId());
                currentMode = null;

                binding.fixedDateLayout.setVisibility(View.GONE);
                binding.flexibleDateLayout.setVisibility(View.GONE);
                binding.noSelectionView.setVisibility(View.VISIBLE);

                break;
            case R.id.month_picker:
                if (currentMode != "Anytime") {
                    showDialog(GridDialog.newInstance(monthPages, "Select Start Date Month", 1, 3, 1),
                            "BaseDialogFragment");
                }
                break;
        }

    }

    /**
     * When id matches one of the three buttons, only that one is marked selected.
     */
    private void updateSelection(int id) {
        binding.btnAnytime.setSelected(R.id.btn_anytime == id);
        binding.btnFlexible.setSelected(R.id.btn_flexible == id);
        binding.btnFixed.setSelected(R.id.btn_fixed == id);
    }

    /**
     * Hides the keyboard, then layers CalendarFragment over the activity content with the current
     * days, start date, anchor point and tab. The transaction goes on the back stack, so Back
     * removes it with a fade-out on pop.
     */
    private void openCalendar(View view, int xPos, int yPos) {
        UtilFunctions.hideKeyboard(getActivity(), getView().getWindowToken());

        Bundle extras = new Bundle();
        extras.putInt("num_of_days", numDays);
        extras.putLong("start_date", startDate);
        extras.putInt("ViewXPos", xPos);
        extras.putInt("ViewYPos", yPos);
        extras.putInt("target_fragment", 2);
        extras.putInt("calendar_tab_selection", calendarTab);

        CalendarFragment cal = CalendarFragment.newInstance(extras);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        0, 0, 0, R.anim.anim_fade_out)
                .add(android.R.id.content, cal, "CalendarFragment")
                .addToBackStack(null).commit();
    }

    /**
     * Acts only on ACTION_UP and converts the touch point to window coordinates by adding the
     * view's window location. It returns true for every event, so the touched views consume the
     * whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int[] loc = new int[2];
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.getLocationInWindow(loc);
            switch (v.getId()) {
                case (R.id.end_date_text):
                case (R.id.end_date_icon):
                    calendarTab = 1;
                    openCalendar(v, (int) event.getX() + loc[0], loc[1] + (int) event.getY());
                    break;
                case (R.id.start_date_text):
                case (R.id.num_days_text):
                    calendarTab = 0;
                    openCalendar(v, (int) event.getX() + loc[0], loc[1] + (int) event.getY());
                    break;
            }
        }
        return true;
    }

    /**
     * Expects "num_of_days" as a long, since it is read with getLong and narrowed to int, and
     * start_date and end_date in epoch milliseconds. The end date is shown as given, not derived
     * from numDays.
     */
    public void restoreState(Bundle args) {

        numDays = (int) args.getLong("num_of_days");
        daysText.setText(getResources().getQuantityString(R.plurals.days_value, numDays, numDays));

        startDate = args.getLong("start_date");
        long endDate = args.getLong("end_date");
        startDateText.setText(DateTimeUtils.formatDateWithPattern(startDate,
                "EEE, dd MMM yy"));


        endDateText.setGravity(Gravity.RIGHT);
        endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate,
                "EEE, dd MMM yy"));
        startDateIcon.setVisibility(View.VISIBLE);
        endDateIcon.setVisibility(View.VISIBLE);
        startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
        endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);

        LogUtils.debug("ReqDateInputFrag", "numDays" + numDays + "startdates" +
                startDate + "endDates" + endDate);
    }

    /**
     * Until both month and week are set, shows the placeholder with a dropdown arrow and hides the
     * label; after that, shows "month - week" without the arrow.
     */
    public void updateWeekText() {
        if (TextUtils.isEmpty(selectedMonth) || TextUtils.isEmpty(selectedWeek)) {
            binding.monthPickerLabel.setVisibility(View.INVISIBLE);
            binding.monthPicker.setText(startDatePlaceholder);
            binding.monthPicker.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_arrow_black_18dp), null);
        } else {
            binding.monthPickerLabel.setVisibility(View.VISIBLE);
            binding.monthPicker.setText(String.format("%s - %s", selectedMonth, selectedWeek));
            binding.monthPicker.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
    }

    /**
     * Anytime reuses the flexible layout, replacing the picker text with "Anytime" and removing
     * its arrow.
     */
    public void showAnytime(){
        binding.monthPickerLabel.setVisibility(View.VISIBLE);
        binding.monthPicker.setText("Anytime");
        binding.monthPicker.setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, null);
    }

    /**
     * Dialog id 1 is the month grid and 2 the week grid. A month pick builds the week page and
     * opens the week dialog; a week pick stores the value and refreshes the label.
     */
    public void onDatePicked(int id, String value) {
        if (id == 1) {
            Calendar cal = Calendar.getInstance();
            int currentMonth = cal.get(Calendar.MONTH);
            int today = cal.get(Calendar.DAY_OF_MONTH);
            cal.set(0, 0, 0);
            cal.setTimeInMillis(DateTimeUtils.parseDateWithPattern(value, "MMM''yy"));
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // When the picked month number equals the current month, weeks are judged from today
            // so earlier weeks are disabled; otherwise from the parsed date's day. Example: on the
            // 20th, start day 20 disables weeks 1 and 2.
            int startDay = month == currentMonth ? today : day;
            buildWeekPage(startDay);
            showDialog(GridDialog.newInstance(weekPages, "Select Week", 1, 2, 2),
                    "BaseDialogFragment");
            // selectedMonth is set after the week dialog opens, and selectedWeek keeps any earlier
            // value until a new week is chosen.
            selectedMonth = value;
        } else if (id == 2) {
            selectedWeek = value;
            updateWeekText();
        }
    }

    /**
     * Keys mirror those read in onCreate; "selected_days" also decides whether startDate is
     * restored.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        out.putLong("selected_date", startDate);
        out.putInt("selected_days", numDays);
        out.putString("selected_month", selectedMonth);
        out.putString("selected_week", selectedWeek);

        out.putString("current_mode", currentMode);
    }

    public String getCurrentMode(){
        return currentMode;
    }
}
