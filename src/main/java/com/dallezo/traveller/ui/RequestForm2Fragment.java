/*
 * Second step of a trip request: once customization options load, it builds child fragments for
 * budget, hotels, cabs, flight, additional preferences and extra inputs, and on submit reads them
 * back into the request. Trip inputs and analytics properties come from the host activity's
 * intent, not from the fragment arguments. Child fragments are found again by the tags used when
 * they were added, so the tags in onCustomizeOptionsLoaded and validateForm must stay in step. The
 * flow runs from onCreate and onCreateView, then onCustomizeOptionsLoaded, then validateForm on
 * submit, and ends in onTripCreated, which tracks the update or shows a toast before calling
 * onBookingComplete.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.CustomizeTripOptions.Customization;
import com.dallezo.traveller.model.CustomizeTripOptions.Option;
import com.dallezo.traveller.model.CustomizeTripOptions.Preference;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiError;
import android.support.v4.util.Pair;
import unnamed.BuildFlags;
import com.google.gson.Gson;
import org.parceler.Parcels;
import rx.Subscriber;

/**
 * Fields such as tripId, email, selectedChildAge, selectedHotels, selectedCabs and otherPrefs are
 * not declared here, so they come from the superclass; the overridden protected methods are its
 * hooks.
 */
public class RequestForm2Fragment extends BookingBaseFragment implements BuildFlags {
  /**
   * Replaced in onViewCreated by tripInputs.currency whenever tripInputs exists.
   */
  private String currency = "Rupee";

  /**
   * Unwrapped from the activity intent extra "arg_package"; every reader in this class null-checks
   * it before use.
   */
  public RTripInputs tripInputs;

  /**
   * New Edit Request Trip Instance
   */
  public static RequestForm2Fragment newEditInstance(int tripId,
                                                     String email,
                                                     List<Destination> destinationList) {
    RequestForm2Fragment fr = new RequestForm2Fragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("arg_edit_request", true);
    bundle.putInt("trip_id", tripId);
    // Parceler wraps the list so it can travel in the Bundle; a null list leaves the key out.
    if (destinationList != null)
      bundle.putParcelable("arg_destination", Parcels.wrap(destinationList));

    bundle.putString("arg_email", email);

    fr.setArguments(bundle);
    return fr;
  }

  /**
   * New instance with the given arguments
   */
  public static RequestForm2Fragment newInstance(Bundle arguments) {
    RequestForm2Fragment fr = new RequestForm2Fragment();
    fr.setArguments(arguments);
    return fr;
  }

  @Nullable
  private ScrollView scrollView;
  @Nullable
  private ProgressDialog progressDialog;

  /**
   * When true, no traveler-count fragment is added and validateForm takes child ages from
   * selectedChildAge instead.
   */
  private boolean editMode;

  /**
   * Analytics properties passed in by the launching screen; onResume writes into this map and
   * buildTripUpdatedProps copies it.
   */
  private Map<String, Object> segmentProps3;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle args = getArguments();

    editMode = args.getBoolean("is_edit_pref", false);

    email = args.getString("arg_email");

    Intent intent = getActivity().getIntent();

    tripInputs = Parcels.unwrap(intent.getParcelableExtra("arg_package"));
    segmentProps3 = Parcels.unwrap(intent.getParcelableExtra("ARG_SEGMENT_PROP"));
    editRequest = true;

    if (isCreatingNew())
      setPageName(Autils.pageFullName("F2 Page"));
    else
      setPageName(Autils.pageFullName("Trip Preferences Page/Preference Details"));
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.ftr_request_trip_step_2, container, false);

    scrollView = (ScrollView) view.findViewById(R.id.sv_request_trip);

    // Only on first creation; after a restore the child fragment manager brings back the traveler
    // fragment on its own.
    if (savedInstanceState == null) {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      if (!editMode) {
        // Defaults to 2 adults and 0 children; a tripInputs.adult of 0 still gives 2, while 3
        // gives 3.
        int adult = 2;
        if (tripInputs != null && tripInputs.adult > 0)
          adult = tripInputs.adult;

        int child = 0;
        if (tripInputs != null)
          child = tripInputs.child;
        Fragment fr = ReqTravelerInputFragment.newInstance(
            selectedChildAge,
            adult,
            child);
        transaction.replace(R.id.ll_traveler_input, fr, "ReqTravelerInputFragment");
      }
      // commitNow runs the transaction at once, so the findFragmentByTag below already sees it; in
      // edit mode it commits an empty transaction.
      transaction.commitNow();
    }

    View ll_traveler_input = view.findViewById(R.id.ll_traveler_input);
    // Hidden in edit mode because no traveler fragment was added.
    ll_traveler_input
        .setVisibility(getChildFragmentManager().findFragmentByTag("ReqTravelerInputFragment") ==
            null ? View.GONE : View.VISIBLE);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (tripInputs != null)
      currency = tripInputs.currency;
    String send = !isCreatingNew
        ? getString(R.string.send)
        : getString(R.string.submit);
    setButtonText(send);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The trip id is passed as a string and as part of the page key, e.g. "Form2_42".
    trackPageView("Form2", new String[]{tripId + ""}, "Form2_" + tripId);

    // Only for new trips; the shared map is updated on every resume, so repeated resumes resend
    // the event with funnel_step 5.
    if (isCreatingNew()) {
      segmentProps3.put("trip_id", tripId);
      segmentProps3.put("funnel_step", 5);
      User me = PrefUtils.getUser(getContext());
      // The traveler and user ids are set only when a saved user exists.
      if (me != null) {
        segmentProps3.put("traveler_id", me.id);
        segmentProps3.put("user_id", me.id);
      }
      segmentProps3.put("label", "Form2 Viewed");
      segmentProps3.put("page_fullname", pageFullName());
      segmentProps3.put("event_origin_uri", eventOriginUri);
      MAnalytics.create()
          .setSegment(true)
          .setCleverTap(true)
          .trackEvent("Lead Funnel", segmentProps3);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Subscriptions are released on each stop, so work started while visible does not report back
    // to a stopped fragment.
    releaseSubscriptions();
  }

  /**
   * Call only after onCustomizeOptionsLoaded has committed the fragment tagged "BudgetFragment";
   * before that the lookup finds nothing.
   */
  public Subscriber<ArrayList<CustomizeTripOptions.Preference>> fetchCustomizeOptions() {
    ReqBudgetInputFragment f =
        (ReqBudgetInputFragment) getChildFragmentManager().findFragmentByTag("BudgetFragment");
    return f.budgetCallback();
  }

  @Override
  protected void showErrorSnackbar(ApiError error) {
    super.showErrorSnackbar(error);
    // Hides the loading bar shown by showLoading so an error does not leave it spinning.
    getView().findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
  }

  @Override
  protected boolean validateForm(RequestedTripCreateData createData) {
    if (getCustomizeOptions() == null) {
      Snackbar.make(getView(), "Please wait while loading data", Snackbar.LENGTH_SHORT).show();
      return false;
    }

    FragmentManager fm = getChildFragmentManager();
    // Tag "4" is added only when a customization with id 23 exists, so this fragment can be
    // absent.
    CustomPackageFragment flightFr = (CustomPackageFragment) fm.findFragmentByTag(String.valueOf(4));
    Preference flight = flightFr != null ? flightFr.buildPreference() : null;
    // Tag "7" is always added in onCustomizeOptionsLoaded, which has run once getCustomizeOptions
    // is non-null.
    String otherPref = ((CustomPackageFragment) fm.findFragmentByTag(String.valueOf(7)))
                                                  .getAdditionalPreferences();
    List<Preference> preferenceList = new ArrayList<>();
    Customization travelersInfo = null;

    if (!editMode) {
      ReqTravelerInputFragment travelerFragment = (ReqTravelerInputFragment) fm.findFragmentByTag(
          "ReqTravelerInputFragment");
      final int selectedAdult = travelerFragment.getSelectedAdults();
      final int selectedChildren = travelerFragment.getSelectedChildren();
      // Zero adults and zero children is rejected, and the form scrolls back to the traveler
      // section.
      if (selectedAdult == 0 && selectedChildren == 0) {
        Snackbar.make(getView(), R.string.message_at_least_one_traveler, Snackbar.LENGTH_SHORT).show();
        scrollView.smoothScrollTo(0, getView().findViewById(R.id.ll_traveler_input).getTop());
        return false;
      }

      boolean isValid = travelerFragment.hasValidAgeSelection();
      // The age counts are saved before the validity check; they feed the traveler_age preference
      // in the loop below.
      travelersInfo = travelerFragment.saveAgeCounts();
      if (!isValid) {
        Snackbar.make(getView(), R.string.label_select_ages, Snackbar.LENGTH_SHORT).show();
        scrollView.smoothScrollTo(0, getView().findViewById(R.id.ll_traveler_input).getTop());
        return false;
      }

      createData.requestedTripOptions.adult = selectedAdult + "";
      createData.requestedTripOptions.child = selectedChildren + "";
    } else if (selectedChildAge != null) {
      Preference preference = new Preference();
      preference.customizationId = selectedChildAge.id;
      preference.options.addAll(selectedChildAge.options);
      preferenceList.add(preference);
    }

    TripStageEditFragment tripStageEditFragment =
        (TripStageEditFragment) fm.findFragmentByTag("TripStageEditFragment");
    if (tripStageEditFragment != null) {
      int tripStage = tripStageEditFragment.getSelectedStage();
      createData.requestedTripOptions.tripStage = tripStage + "";
    }

    ReqBudgetInputFragment budgetFr = (ReqBudgetInputFragment) fm.findFragmentByTag("BudgetFragment");
    Pair<String, String> range = budgetFr.getBudgetRange();
    // A budget-input failure returns false without a snackbar here.
    if (!budgetFr.isInputValid())
      return false;

    ReqInputHotelFragment hotelFragment = (ReqInputHotelFragment) fm.findFragmentByTag("Hotels");
    if (hotelFragment != null) {
      List<Preference> hotels = hotelFragment.buildPreferences();
      // Fewer than two hotel choices fail only when no budget range is set: 1 hotel with a range
      // passes, 1 hotel without one fails.
      if (hotels.size() < 2 && range == null) {
        Snackbar.make(getView(), R.string.message_choose_2_hotel, Snackbar.LENGTH_LONG).show();
        return false;
      }
      preferenceList.addAll(hotels);
    }

    ReqInputCabFragment cab_frag = (ReqInputCabFragment) fm.findFragmentByTag("cab");
    if (cab_frag != null) {
      List<Preference> cabs = cab_frag.buildPreferences();
      if (cabs != null)
        preferenceList.addAll(cabs);
    }
    // range.first is the currency and range.second the budget amount.
    createData.requestedTripOptions.budget = range != null ? range.second : null;
    createData.requestedTripOptions.info = otherPref;
    createData.requestedTripOptions.currency = range != null ? range.first : null;

    // Matches each loaded customization to its input: traveler_age uses the saved age counts
    // (never in edit mode, where travelersInfo stays null), id 23 the flight fragment, and the
    // text-like qtypes the fragment tagged qtype plus id, e.g. "time49".
    for (Preference item : getCustomizeOptions().preferences) {
      if (item.customization.qtype.equalsIgnoreCase("traveler_age") && travelersInfo != null) {
        final int customizationId = item.customization.id;
        if (travelersInfo.options != null && travelersInfo.options.size() > 0) {
          Preference preference = new Preference();
          preference.customizationId = customizationId;
          preference.options.addAll(travelersInfo.options);
          preferenceList.add(preference);
        }
      } else if (item.customization.id == 23) {
        if (flight != null)
          preferenceList.add(flight);
      } else if (item.customization.qtype.equalsIgnoreCase("time") ||
          item.customization.qtype.equalsIgnoreCase("cities") ||
          item.customization.qtype.equals("attractions") ||
          item.customization.qtype.equalsIgnoreCase("other")) {
        ReqInputOtherInfoFragment itemFr = (ReqInputOtherInfoFragment) fm
            .findFragmentByTag(item.customization.qtype +
                item.customization.id);
        if (itemFr != null)
          preferenceList.add(itemFr.buildPreference());
      }
    }

    createData.requestedTripOptions.preferences = preferenceList;
    return true;
  }

  @Override
  protected void onCustomizeOptionsLoaded(CustomizeTripOptions customizeOptions) {
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    Customization hotelLocations = null;
    Customization cabTypes = null;
    Customization hotelTypes = null;
    Customization cabCities = null;

    Fragment budgetFragment = ReqBudgetInputFragment.newInstance(tripInputs,
        customizeOptions.preferencesBudgets);
    transaction.replace(R.id.rl_container_budget, budgetFragment, "BudgetFragment");

    Fragment fr = new CustomPackageFragment.Builder(7)
                                           .setAdditionalDisposition(tripInputs != null ?
                                               tripInputs.additionalUserPref : "")
                                           .build(tripInputs, editMode);
    transaction.replace(R.id.ll_additional_dispostions, fr, "7");

    for (Preference item : customizeOptions.preferences) {
      // Id 2 holds the hotel locations; an option is preselected when tripInputs.hotelCategory
      // contains its full name or its first word, e.g. name "Budget Hotels" matches category
      // "Budget,Luxury" by "Budget".
      if (item.customization.id == 2) {
        hotelLocations = item.customization;
        if (tripInputs != null &&
            !TextUtils.isEmpty(tripInputs.hotelCategory) &&
            item.customization.options != null) {
          selectedHotels = new Customization();
          for (Option option : item.customization.options) {
            if (tripInputs.hotelCategory.contains(option.name) ||
                tripInputs.hotelCategory.contains(option.name.split(" ")[0])) {
              selectedHotels.options.add(option);
            }
          }
        } else if (selectedHotels == null) {
          selectedHotels = new Customization();
        }
      } else if (item.customization.id == 3) {
        cabCities = item.customization;
        if (cabCities.options != null) {
          for (Option option : cabCities.options) {
            String tags = option.tags;
            if (TextUtils.isEmpty(tags))
              continue;
            // The tags text has its "options" prefixes removed and is split on ';'; only with
            // exactly two parts are the first part's comma-separated cities added to option.val,
            // e.g. "Delhi,Agra;x" adds "Delhi" and "Agra".
            String[] cabs = tags.replace("options,", "")
                                .replace("options:,", "")
                                .replace("options: ,", "")
                                .split(";");
            if (cabs.length == 2) {
              String[] cabLoc = cabs[0].split(",");
              if (cabLoc.length > 0) {
                for (String city : cabLoc) {
                  option.val.add(city);
                }
              }
            }
          }
        }
      } else if (item.customization.id == 22) {
        hotelTypes = item.customization;
      } else if (item.customization.id == 24) {
        cabTypes = item.customization;
      } else if (item.customization.id == 23) {
        // Id 23 builds the flight fragment under tag "4", preselecting tripInputs.flight or 0.
        int flightId = 0;
        if (tripInputs != null)
          flightId = tripInputs.flight;
        fr = new CustomPackageFragment.Builder(4)
            .setFlight(item.customization, flightId)
            .build(tripInputs, editMode);
        transaction.replace(R.id.ll_flight, fr, "4");
      } else if (item.customization.id == 49) {
        ArrayList<Option> options = null;
        int index = -1;
        if (otherPrefs != null)
          index = otherPrefs.indexOf(item.customization);
        if (index >= 0)
          options = otherPrefs.get(index).options;

        transaction.add(R.id.fl_other_preferences,
            ReqInputOtherInfoFragment.newInstance(getString(R.string
                    .trip_booking_time_title_edit),
                -1, InputType.TYPE_CLASS_NUMBER,
                false, options,
                item.customization),
            item.customization.qtype +
                item.customization.id);
      } else if ((item.customization.qtype.equals("attractions") ||
          item.customization.qtype.equals("cities") ||
          item.customization.qtype.equals("other")
          || item.customization.qtype.equals("time")) &&
          !"user_input".equals(item.customization.valueType)) {
        ArrayList<Option> options = null;
        int index = -1;
        if (otherPrefs != null)
          index = otherPrefs.indexOf(item.customization);
        if (index >= 0)
          options = otherPrefs.get(index).options;

        final int inputType = inputTypeFor(item.customization.id);
        boolean isMultiValue = !isSingleValue(item.customization);

        transaction.add(R.id.fl_other_preferences,
            ReqInputOtherInfoFragment.newInstance(item.customization.title, -1, inputType,
                isMultiValue,
                options, item.customization),
            item.customization.qtype + item.customization.id);
      }
    }

    // The hotel section shows only when both id 22 and a non-empty id 2 were loaded;
    // hotelNotRequired == 1 marks hotels as not needed.
    if (hotelTypes != null && hotelLocations != null && hotelLocations.options != null &&
        hotelLocations.options.size() > 0) {
      boolean isNotSelected = tripInputs != null && tripInputs.hotelNotRequired == 1;
      getView().findViewById(R.id.ll_hotel).setVisibility(View.VISIBLE);
      ReqInputHotelFragment hotelFragment =
          ReqInputHotelFragment.newInstance("Hotels", R.drawable.hotel_preference,
              3, true, isNotSelected,
              selectedHotels.options, hotelLocations,
              hotelTypes);
      transaction.replace(R.id.ll_hotel, hotelFragment, "Hotels");
    } else {
      getView().findViewById(R.id.ll_hotel).setVisibility(View.GONE);
    }

    // Cabs need both id 24 and a non-empty id 3; without tripInputs the preselected cab is -1.
    if (cabTypes != null && cabCities != null && cabCities.options != null && cabCities.options.size() > 0) {
      int selectedCab1 = tripInputs == null ? -1 : tripInputs.cab;
      ReqInputCabFragment cabFragment =
          ReqInputCabFragment.newInstance(selectedCabs == null ? null : selectedCabs.options,
              selectedCab1, cabCities, cabTypes);

      transaction.replace(R.id.ll_cab, cabFragment, "cab");
    } else {
      getView().findViewById(R.id.ll_cab).setVisibility(View.GONE);
    }

    // Plain commit runs later, so these children can be found by tag only after it has executed.
    transaction.commit();
    getView().findViewById(R.id.ll_progress_bar).setVisibility(View.GONE);
  }

  private boolean isSingleValue(Customization item) {
    // Only valueType "single_value" counts as single; null or any other value gives multi-value
    // input.
    return "single_value".equals(item.valueType);
  }

  private int inputTypeFor(int id) {
    // Id 51 takes free text; every other id takes numbers only.
    return id == 51 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_NUMBER;
  }

  @Override
  protected void showLoading() {
    getView().findViewById(R.id.ll_progress_bar).setVisibility(View.VISIBLE);
  }

  @Override
  protected void showSubmitProgress() {
    // Shows a dialog only if none is showing; it is indeterminate and cannot be cancelled by the
    // user.
    if (progressDialog == null || !progressDialog.isShowing()) {
      CharSequence title = getString(R.string.trip_update_heading);
      progressDialog = ProgressDialog.show(getActivity(), title,
          "Please wait...", true, false);
    }
  }

  @Override
  protected void onTripCreated(boolean trackSuccess, NewTripCreated data) {
    // Success needs non-null data, its success flag and trackSuccess; anything else goes to
    // showTripError.
    if (data != null && data.success && trackSuccess) {
      RequestedTripCreateData createData = getTripCreateData();
      Gson jsonParser =
          new Gson();
      jsonParser.toJson(createData, RequestedTripCreateData.class);
      Map<String, Object> segmentProps = null;

      // New trips get the "Trip Updated" analytics props; edits show a toast and pass null props
      // to onBookingComplete.
      if (isCreatingNew)
        segmentProps = buildTripUpdatedProps(createData);
      else {
        Toast.makeText(getActivity().getApplicationContext(),
            getString(R.string.message_success_request_trip_submitted),
            Toast.LENGTH_LONG)
             .show();
      }
      onBookingComplete(tripId, segmentProps);
    } else {
      showTripError(data);
    }

    // The dialog is dismissed on both success and failure, and cleared so showSubmitProgress can
    // make a new one.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * Later puts win: the form's props override segmentProps3, and funnel_step 7, label, page name
   * and origin override both.
   */
  private Map<String, Object> buildTripUpdatedProps(RequestedTripCreateData createData) {
    Map<String, Object> segmentProps = new HashMap<>();

    if (segmentProps3 != null)
      segmentProps.putAll(segmentProps3);

    segmentProps.putAll(createData.requestedTripOptions.getSegForm2Props());
    segmentProps.put("funnel_step", 7);
    segmentProps.put("label", "Trip Updated");
    segmentProps.put("page_fullname", pageFullName());
    segmentProps.put("event_origin_uri", Autils.eventOriginUri(
        pageFullName(), "", "", ""));

    // Sends the event to more analytics backends than the Form2 event in onResume.
    MAnalytics.create()
              .setSegment(true)
              .setCleverTap(true)
              .setApsalar(true)
              .setSingular(true)
              .trackEvent("Lead Funnel", segmentProps);

    return segmentProps;
  }
}
