/*
 * Shows one section of a trip request form, picked by the integer tag in its arguments: dates and
 * days (tag 1), a free-text additional preference (tag 7), or a choice between two flight options
 * (tag 4). The nested Builder packs the arguments, onCreate unpacks the package inputs, day count
 * and flight customization, and onCreateView inflates and fills the layout for the tag. In the
 * dates section, touches open a CalendarFragment, and the result comes back through
 * onActivityResult or restoreDates, which update startDateMillis, numDays and the date labels. In
 * the flights section, each selection is pushed to the parent RequestForm2Fragment through
 * submitPreference. The start date, day count and selected option are saved in onSaveInstanceState
 * and read back when the view is recreated.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dallezo.traveller.CalendarFragment;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTEditText;

import java.util.ArrayList;
import java.util.Calendar;

import org.parceler.Parcels;
import rx.Observable;
import rx.functions.Func1;

public class CustomPackageFragment extends ReqInputFragment
      implements DatePickerDialog.OnDateSetListener, View.OnTouchListener {




  /**
   * Collects the fragment arguments. The keys written here must match the ones read in onCreate
   * and onCreateView, or those values fall back to their defaults.
   */
  public static class Builder {
    private Bundle arguments = new Bundle();
    public Builder(int packageNameTag) {
      arguments.putInt("package name tag", packageNameTag);
    }
    public Builder setDays(int days) {
      arguments.putInt("days", days);
      return this;
    }
    public Builder setAdditionalDisposition(String disp) {
      arguments.putString("additional disposition", disp);
      return this;
    }
    /**
     * Stores the customization wrapped with Parceler, plus which option starts selected; a value
     * of 1 highlights the international button in onCreateView.
     */
    public Builder setFlight(CustomizeTripOptions.Customization customization, int op) {
      arguments.putParcelable("flight", Parcels.wrap(customization));
      arguments.putInt("flight_selected", op);
      return this;
    }
    /**
     * Completes the bundle with the wrapped package inputs and the edit flag, then creates the
     * fragment through newInstance so the arguments are attached.
     */
    public CustomPackageFragment build(RTripInputs package_, boolean bEdiRequest) {
      arguments.putParcelable("arg_package", Parcels.wrap(package_));
      arguments.putBoolean("arg_edit_request", bEdiRequest);
      return newInstance(arguments);
    }
  }

  public static CustomPackageFragment newInstance(Bundle extras) {
    CustomPackageFragment fragment = new CustomPackageFragment();
    fragment.setArguments(extras);
    return fragment;
  }

  public TextView startDateHint;
  public TextView endDateHint;
  public TextView startDateText;
  public TextView endDateText;
  public String startLabel = "Start Date";
  public TextView daysText;
  protected int packageType;
  protected View selectedOptionView;
  protected int numDays = 0;
  protected CustomizeTripOptions.Option selectedOption = null;
  private RTripInputs packageInputs;
  private CustomizeTripOptions.Customization customization;
  /**
   * Epoch milliseconds of the trip start; stays 0 until a date is parsed, restored or picked.
   */
  private long startDateMillis;
  private String endLabel = "End Date";
  private boolean pickingStartDate = false;
  private boolean pickingEndDate = false;
  /**
   * Which calendar tab to open: 0 when the start date was touched, 1 when the end date was
   * touched; set in onTouch just before openCalendar runs.
   */
  private int calendarTab;
  /**
   * Shared by both flight buttons. Each button's tag holds its Option, so the click reads the
   * choice from the view, resets the previously highlighted button's background and text color,
   * highlights the clicked one, and reports the new choice at once.
   */
  private View.OnClickListener optionClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      selectedOption = (CustomizeTripOptions.Option) v.getTag();
      if(selectedOptionView != null) {
        selectedOptionView.setBackgroundResource(2131230859);
        ((TextView) selectedOptionView).setTextColor(getResources().getColor(
              2131099783));
      }
      selectedOptionView = v;
      selectedOptionView.setBackgroundResource(2131230856);
      ((TextView) selectedOptionView).setTextColor(Color.WHITE);
      submitPreference();
    }
  };

  /**
   * Hides the keyboard, then adds the calendar on top of the activity content, passing the current
   * day count, start date, tab and touch position. Because it is added to the back stack, pressing
   * back removes only the calendar.
   */
  private void openCalendar(View v, int x, int y) {
    UtilFunctions.hideKeyboard(getActivity(), getView().getWindowToken());
    Bundle arg = new Bundle();
    arg.putInt("num_of_days", numDays);
    arg.putLong("start_date", startDateMillis);
    arg.putInt("target_fragment", 1);
    arg.putInt("ViewXPos", x);
    arg.putInt("ViewYPos", y);
    arg.putInt("calendar_tab_selection", calendarTab);

    CalendarFragment calendarFragment = CalendarFragment.newInstance(arg);

    getActivity().getSupportFragmentManager().beginTransaction()
          .setCustomAnimations(0, 0, 0, R.anim.anim_fade_out)
          .add(android.R.id.content, calendarFragment, "CalendarFragment").addToBackStack(null)
          .commit();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 100 with RESULT_OK and non-null data updates the dates; any other result
    // leaves the section unchanged.
    if(requestCode == 100) {
      if(resultCode == Activity.RESULT_OK) {
        if(data != null) {
          Bundle bundle = data.getExtras();

          // The day count comes in as a long and is narrowed to int. The same value drives both
          // the plural days label and the later end-date math.
          numDays = (int) bundle.getLong("num_of_days");
          daysText.setText(getResources().getQuantityString(2131623941, numDays, numDays));
          startDateMillis = bundle.getLong("start_date");
          long endDate = bundle.getLong("end_date");

          startDateText.setText(DateTimeUtils.formatDateWithPattern(startDateMillis,
                "EEE, dd MMM yy"));
          // Once real dates replace the placeholder labels, the end date is right-aligned, both
          // hints appear and the leading icons are removed.
          endDateText.setGravity(Gravity.RIGHT);
          endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate,
                "EEE, dd MMM yy"));

          startDateHint.setVisibility(View.VISIBLE);
          endDateHint.setVisibility(View.VISIBLE);
          startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
          endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

          LogUtils.debug("CustomPackageFragment", "numDays"
                + numDays + "startdates" + startDateMillis + "endDates" + endDate);
        }
      }
    }
  }

  /**
   * Applies the same update as onActivityResult, but takes the calendar's values as a bundle
   * directly rather than through an Intent. daysText and the date views must already be inflated.
   */
  public void restoreDates(Bundle extras) {
    numDays = (int) extras.getLong("num_of_days");
    daysText.setText(getResources().getQuantityString(2131623941, numDays, numDays));
    startDateMillis = extras.getLong("start_date");
    long endDate = extras.getLong("end_date");

    startDateText.setText(DateTimeUtils.formatDateWithPattern(startDateMillis,
          "EEE, dd MMM yy"));
    endDateText.setGravity(Gravity.RIGHT);
    endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate,
          "EEE, dd MMM yy"));

    startDateHint.setVisibility(View.VISIBLE);
    endDateHint.setVisibility(View.VISIBLE);
    startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

    LogUtils.debug("CustomPackageFragment", "numDays"
          + numDays + "startdates" + startDateMillis + "endDates" + endDate);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Reads the package inputs, default day count and flight customization. Each one comes out of
    // the arguments, so each is null or 0 when the builder did not set it.
    packageInputs = (RTripInputs) Parcels.unwrap(args.getParcelable("arg_package"));
    numDays = args.getInt("days", 0);
    customization = (CustomizeTripOptions.Customization) Parcels.unwrap(
          args.getParcelable("flight"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = null;
    String footerText = null;
    // Stays -1 when no arguments exist, in which case none of the switch branches below runs.
    packageType = -1;
    Bundle args = getArguments();
    if(args != null) {
      packageType = args.getInt("package name tag");
    }
    switch (packageType) {
    case 1:
      rootView = inflater.inflate(2131427531, container, false);
      startDateText = (TextView) rootView.findViewById(R.id.start_date_text);
      endDateText = (TextView) rootView.findViewById(R.id.end_date_text);
      startDateHint = (TextView) rootView.findViewById(R.id.hint_startdate);
      endDateHint = (TextView) rootView.findViewById(R.id.hint_enddate);
      daysText = (TextView) rootView.findViewById(R.id.days_text);
      // The fragment handles touches on the root and on the date views itself. onTouch decides by
      // view id whether a touch opens the calendar.
      rootView.setOnTouchListener(this);
      startDateText.setOnTouchListener(this);
      endDateText.setOnTouchListener(this);
      endDateHint.setOnTouchListener(this);
      // A saved day count above 0 wins over the package inputs. The end date is then worked out as
      // start plus numDays - 1 days: a start of 10 Mar with 5 days shows 14 Mar.
      if(savedInstanceState != null && savedInstanceState.getInt("selected_days") > 0) {
        startDateMillis = savedInstanceState.getLong("selected_date");
        numDays = savedInstanceState.getInt("selected_days");
        startDateText.setText(DateTimeUtils.formatDateWithPattern(startDateMillis,
              "EEE, dd MMM yy"));
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(startDateMillis);
        endDate.add(Calendar.DATE, numDays - 1);
        endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate.getTimeInMillis(),
              "EEE, dd MMM yy"));
        endDateText.setGravity(Gravity.RIGHT);
        startDateHint.setVisibility(View.VISIBLE);
        endDateHint.setVisibility(View.VISIBLE);
        startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      } else if(packageInputs == null || TextUtils.isEmpty(packageInputs.startDate)) {
        startDateText.setText(startLabel);
        endDateText.setText(endLabel);
        startDateHint.setVisibility(View.GONE);
        endDateHint.setVisibility(View.GONE);
      } else {
        try {
          // The input start date is parsed as yyyy-MM-dd. If parsing fails, the trace is printed
          // and the labels keep their layout text, but the hints are still made visible below.
          startDateMillis = DateTimeUtils.parseDateWithPattern(packageInputs.startDate,
                "yyyy-MM-dd");
          startDateText.setText(DateTimeUtils.formatDateWithPattern(startDateMillis,
                "EEE, dd MMM yy"));
          Calendar endDate = Calendar.getInstance();
          endDate.setTimeInMillis(startDateMillis);
          endDate.add(Calendar.DATE, numDays - 1);
          endDateText.setText(DateTimeUtils.formatDateWithPattern(endDate.getTimeInMillis(),
                "EEE, dd MMM yy"));
          endDateText.setGravity(Gravity.RIGHT);
        } catch (Exception e) {
          e.printStackTrace();
        }
        startDateHint.setVisibility(View.VISIBLE);
        endDateHint.setVisibility(View.VISIBLE);
        startDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        endDateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
      // This label is plain formatted text, unlike the plural resource used after a calendar
      // result.
      daysText.setText(String.format("%d days", numDays));
      footerText = "Dates & Days";
      break;
    case 7:
      rootView = inflater.inflate(2131427529, container,
            false);
      // Shows any earlier text for editing; when there is none, a hint is shown instead.
      String additionalDisp = getArguments().getString("additional disposition");
      TTEditText dispEditText = (TTEditText) rootView.findViewById(R.id.edit_additional_preference);
      if(TextUtils.isEmpty(additionalDisp)) {
        dispEditText.setHint(2131755683);
      } else {
        dispEditText.setText(additionalDisp);
      }
      footerText = "Additional Preferences";
      break;
    case 4:
      rootView = inflater.inflate(2131427533, container,
            false);
      Button domesticFlightBtn = (Button) rootView.findViewById(R.id.button_domestic_flights);
      Button intlFlightBtn = (Button) rootView.findViewById(R.id.button_international_flights);
      int selectedFlight = getArguments().getInt("flight_selected", 0);
      // Index 0 of the customization options is international and index 1 is domestic, so the
      // customization argument must hold at least two options.
      intlFlightBtn.setTag(customization.options.get(0));
      domesticFlightBtn.setTag(customization.options.get(1));
      if(savedInstanceState != null) {
        selectedOption = (CustomizeTripOptions.Option) Parcels.unwrap(
              savedInstanceState.getParcelable("flight_selected"));
      }
      // A saved option decides; without one, a "flight_selected" argument of 1 picks international;
      // otherwise domestic is highlighted, so selectedOption is never null after this branch.
      if(selectedOption != null ? selectedOption.equals(customization.options.get(0))
            : selectedFlight == 1) {
        intlFlightBtn.setBackgroundResource(2131230856);
        intlFlightBtn.setTextColor(Color.WHITE);
        selectedOptionView = intlFlightBtn;
        selectedOption = customization.options.get(0);
      } else {
        domesticFlightBtn.setBackgroundResource(2131230856);
        domesticFlightBtn.setTextColor(Color.WHITE);
        selectedOptionView = domesticFlightBtn;
        selectedOption = customization.options.get(1);
      }
      intlFlightBtn.setOnClickListener(optionClickListener);
      domesticFlightBtn.setOnClickListener(optionClickListener);
      footerText = "Flights";
      break;
    }

    ((TextView) rootView.findViewById(R.id.package_feature_name)).setText(footerText);
    return rootView;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int action = event.getAction();
    int[] location = new int[2];
    // Only the finger lift opens the calendar. The position passed on is the view's place in the
    // window plus the touch offset inside it: a view at (40, 300) touched at (12, 8) gives (52,
    // 308).
    if(action == MotionEvent.ACTION_UP) {
      v.getLocationInWindow(location);
      switch (v.getId()) {
      case R.id.start_date_text:
      case R.id.r2_first_day:
        calendarTab = 0;
        int posX = location[0] + (int) event.getX();
        int posY = location[1] + (int) event.getY();
        openCalendar(v, posX, posY);
        break;
      case R.id.end_date_text:
      case R.id.hint_enddate:
        calendarTab = 1;
        posX = location[0] + (int) event.getX();
        posY = location[1] + (int) event.getY();
        openCalendar(v, posX, posY);
      }
    }
    // Returning true consumes every touch on these views, including the ones that open nothing.
    return true;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only sections built with a customization report right away, so the parent gets the default
    // flight choice before any click.
    if(customization != null) {
      submitPreference();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("flight_selected", Parcels.wrap(selectedOption));
    outState.putLong("selected_date", startDateMillis);
    // The saved day count is what decides, on recreation, whether the dates section restores from
    // this bundle: it does so only when the value is above 0.
    outState.putInt("selected_days", getNumDays());
  }

  // Passes the current selection, as a one-item list, to the parent request form.
  protected void submitPreference() {
    // Wraps the single preference in a list and delivers it at once to the observer returned by
    // the parent's fetchCustomizeOptions. The parent fragment must be a RequestForm2Fragment, or
    // the cast throws.
    Observable.just(buildPreference())
          .map(new Func1<CustomizeTripOptions.Preference,
                ArrayList<CustomizeTripOptions.Preference>>() {
            @Override
            public ArrayList<CustomizeTripOptions.Preference> call(
                  CustomizeTripOptions.Preference preference) {
              ArrayList<CustomizeTripOptions.Preference> preferences =
                    new ArrayList<CustomizeTripOptions.Preference>(1);
              preferences.add(preference);
              return preferences;
            }
          }).subscribe(((RequestForm2Fragment) getParentFragment()).fetchCustomizeOptions());
  }

  public int getNumDays() {
    return numDays;
  }

  public long getStartDate() {
    return startDateMillis;
  }

  /**
   * Needs a non-null customization, and holds exactly one option, the currently selected one.
   */
  public CustomizeTripOptions.Preference buildPreference() {
    CustomizeTripOptions.Preference pref = new CustomizeTripOptions.Preference();
    pref.customizationId = this.customization.id;
    pref.options.add(this.selectedOption);
    return pref;
  }

  /**
   * Reads the text field from the inflated view, so it only works once the additional-preferences
   * layout (tag 7) is shown. An empty field is returned as null rather than as an empty string.
   */
  public String getAdditionalPreferences() {
    View view = getView();
    TTEditText additionalPref = (TTEditText) view.findViewById(R.id.edit_additional_preference);
    return TextUtils.isEmpty(additionalPref.getText().toString()) ? null : additionalPref.getText()
          .toString();
  }

  @Override
  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    // Calendar.getInstance starts from the current moment, so set changes only the date and the
    // current time of day is kept. monthOfYear is zero-based, as the Calendar API expects.
    Calendar calendar = Calendar.getInstance();
    calendar.set(year, monthOfYear, dayOfMonth);

    // The flag says which end the user was editing. It is cleared after use, so a later date set
    // without a new flag changes nothing. A picked start date moves the end date to numDays - 1
    // days later.
    if(pickingStartDate) {
      startDateMillis = calendar.getTimeInMillis();
      startDateText.setText(DateTimeUtils.formatDateWithPattern(startDateMillis,
            "EEE, dd MMM yy"));
      pickingStartDate = false;
      calendar.add(Calendar.DATE, numDays - 1);
      endDateText.setText(DateTimeUtils.formatDateWithPattern(calendar.getTimeInMillis(),
            "EEE, dd MMM yy"));
    } else if(pickingEndDate) {
      endDateText.setText(DateTimeUtils.formatDateWithPattern(calendar.getTimeInMillis(),
            "EEE, dd MMM yy"));
      pickingEndDate = false;
      // The trip starts numDays - 1 days before the picked end date.
      calendar.add(Calendar.DATE, -(numDays - 1));
      startDateMillis = calendar.getTimeInMillis();
      startDateText.setText(DateTimeUtils.formatDateWithPattern(calendar.getTimeInMillis(),
            "EEE, dd MMM yy"));
    }
  }
}
