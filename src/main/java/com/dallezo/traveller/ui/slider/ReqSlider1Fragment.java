/*
 * Runs the first step of a trip request form. It places child input fragments for destination,
 * origin and dates, plus either email and phone (new request) or travellers (edit request), into
 * fixed containers under fixed tags. validateData later looks those children up by the same tags
 * and copies their values into the shared RequestedUserData's reqTripOptions. The boolean
 * is_edit_request, read in onCreate, picks one branch in onViewCreated and the matching branch in
 * validateData, so the two must agree. Each failed check returns false and, on most paths, shows a
 * Snackbar, scrolls to the section and reports a trip-create failure.
 */
package com.dallezo.traveller.ui.slider;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ReqInputEmailFragment;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.FirebaseExpData;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.dallezo.traveller.ui.CustomPackageFragment;
import com.dallezo.traveller.ui.ReqDateInputFragment;
import com.dallezo.traveller.ui.ReqInputDestinationFragment;
import com.dallezo.traveller.ui.ReqInputLocationFragment;
import com.dallezo.traveller.ui.ReqInputPhoneFragment;
import com.dallezo.traveller.ui.ReqTravelerInputFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.HashMap;
import java.util.List;

import unnamed.EventObject;
import org.parceler.Parcels;
import unnamed.RemoteConfig;
import unnamed.TrackEvent;

/**
 * Form step whose views are built in onCreateView and onViewCreated and whose input is read back
 * in validateData; the base class supplies tripInputs, customizations, email and the tracking
 * helpers.
 */
public class ReqSlider1Fragment extends BaseReqSliderFragment {

  private Listener listener;
  private ScrollView scrollView;

  /**
   * Filled in onCreate from the activity intent's ARG_SEGMENT_PROP extra, unwrapped with Parceler.
   */
  private HashMap<String, Object> segmentProps;
  private View rootView;
  /**
   * Set once in onCreate from arguments; true swaps the date picker for CustomPackageFragment and
   * the email/phone inputs for the traveller counts.
   */
  private boolean isEditRequest;


  /**
   * Every fragment from this factory has is_edit_request set to false, so it takes the new-request
   * path in all lifecycle methods and in validation.
   */
  public static ReqSlider1Fragment newInstance() {
    ReqSlider1Fragment fragment = new ReqSlider1Fragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("is_edit_request", false);
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Reads each child fragment by tag and casts it without a null check, so the children for the
   * current mode must already be attached. Checks run in order (destination, dates, contact or
   * travellers) and stop at the first failure. Fields written before a failing check stay written
   * on requestedUserData.
   */
  @Override protected boolean validateData(RequestedUserData requestedUserData) {
    // Runs on every validation attempt, including ones that fail.
    trackFormInteracted();
    FragmentManager fragmentManager = getChildFragmentManager();
    ReqInputDestinationFragment destinationFragment = (ReqInputDestinationFragment) fragmentManager.findFragmentByTag("ReqInputDestFrag");
    String selectedDestination = destinationFragment.getDestinationNames();

    // A null or empty destination string stops validation before any field is written.
    if(TextUtils.isEmpty(selectedDestination)) {
      Snackbar.make(getView(), R.string.choose_destination, Snackbar.LENGTH_SHORT).show();
      trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""), getPageName(), getString(R.string.choose_destination), "Validation");

      return false;
    } else {

      int destinationId = destinationFragment.getFirstDestinationId();
      // Only new requests record whether the destination is being newly explored; edits keep the
      // stored value.
      if(!isEditRequest) {
        requestedUserData.cardData.reqTripOptions.exploringDestinations = destinationFragment.isCreatingNew();
      }

      ReqInputLocationFragment locationFragment = (ReqInputLocationFragment) fragmentManager.findFragmentByTag("ReqInputLocFrag");

      HashMap<String, String> locParams = locationFragment.getLocationParams();

      if (!isEditRequest) {

        ReqDateInputFragment requestDateInputFragment =
            (ReqDateInputFragment) fragmentManager.findFragmentByTag("ReqDateInputFrag");

        // An empty mode means no date option was chosen. Only Fixed, Flexible and Anytime have
        // cases below, so any other non-empty mode skips all date fields and validation carries
        // on.
        if(TextUtils.isEmpty(requestDateInputFragment.getCurrentMode())) {
          Snackbar.make(getView(), R.string.set_date_duration_snack_text, Snackbar.LENGTH_SHORT)
              .show();
          trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                getPageName(), getString(R.string.set_date_duration_snack_text), "Validation");
          return false;
        }
        switch (requestDateInputFragment.getCurrentMode()) {
          case "Fixed":

            int numDays = requestDateInputFragment.getNumDays();
            long startDate = requestDateInputFragment.getStartDate();

            // Fixed mode needs a nonzero day count and start date text that differs from the
            // placeholder, compared case-insensitively, so an untouched picker fails.
            if(numDays == 0 || requestDateInputFragment.startDateText.getText().toString()
                .equalsIgnoreCase(requestDateInputFragment.startDatePlaceholder)) {
              Snackbar.make(getView(), R.string.set_date_duration_snack_text, Snackbar.LENGTH_SHORT)
                  .show();
              scrollView.smoothScrollTo(0, getView().findViewById(R.id.fixedDateSection).getTop());
              trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                    getPageName(), getString(R.string.set_date_duration_snack_text), "Validation");
              return false;
            }


            // The duration is stored as text, for example 5 days becomes "5"; bookedTickets
            // mirrors the picker's flexible checkbox.
            requestedUserData.cardData.reqTripOptions.startDate = DateTimeUtils.formatIsoDay(startDate);
            requestedUserData.cardData.reqTripOptions.tripDays = "" + numDays;
            requestedUserData.cardData.reqTripOptions.bookedTickets =
                requestDateInputFragment.isFlexibleChecked();
            requestedUserData.cardData.reqTripOptions.dontUtilizeBudgetNew = true;
            requestedUserData.cardData.reqTripOptions.startDateNoidea = false;
            requestedUserData.cardData.reqTripOptions.budgetNew = true;
            break;
          case "Flexible":

            // Flexible mode needs both a non-empty date range and a nonzero day count.
            String selectedDateRange = requestDateInputFragment.getSelectedDateRange();
            int minDays = requestDateInputFragment.getDaysPicked();

            if (TextUtils.isEmpty(selectedDateRange) || minDays == 0) {
              Snackbar.make(getView(), R.string.set_date_duration_snack_text, Snackbar.LENGTH_SHORT)
                  .show();
              scrollView.smoothScrollTo(0, getView().findViewById(R.id.flexibleDateSection)
                  .getTop());
              trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                    getPageName(), getString(R.string.set_date_duration_snack_text), "Validation");
              return false;
            }

            // Clears startDate and keeps the range text in startDateFlexible instead.
            requestedUserData.cardData.reqTripOptions.startDate = "";
            requestedUserData.cardData.reqTripOptions.bookedTickets = false;
            requestedUserData.cardData.reqTripOptions.dontUtilizeBudgetNew = true;
            requestedUserData.cardData.reqTripOptions.startDateFlexible = selectedDateRange;
            requestedUserData.cardData.reqTripOptions.startDateNoidea = false;
            requestedUserData.cardData.reqTripOptions.budgetNew = true;
            requestedUserData.cardData.reqTripOptions.tripDays = String.valueOf(minDays);

            break;
          case "Anytime":


            // Anytime needs only a duration; it scrolls to the same flexibleDateSection as
            // Flexible mode.
            int minDays1 = requestDateInputFragment.getDaysPicked();
            if (minDays1 == 0) {
              Snackbar.make(getView(), R.string.set_date_duration_snack_text, Snackbar.LENGTH_SHORT)
                  .show();
              scrollView.smoothScrollTo(0, getView().findViewById(R.id.flexibleDateSection)
                  .getTop());
              trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                    getPageName(), getString(R.string.set_date_duration_snack_text), "Validation");
              return false;
            }
            requestedUserData.cardData.reqTripOptions.startDate = "";
            requestedUserData.cardData.reqTripOptions.bookedTickets = false;
            requestedUserData.cardData.reqTripOptions.dontUtilizeBudgetNew = true;
            // Marks that the traveller has no start date in mind.
            requestedUserData.cardData.reqTripOptions.startDateNoidea = true;
            requestedUserData.cardData.reqTripOptions.budgetNew = true;
            requestedUserData.cardData.reqTripOptions.tripDays = String.valueOf(minDays1);

            break;
        }
      } else {
        // Edit path: the date input is the CustomPackageFragment added in onViewCreated under the
        // tag "1_days". Only startDate and tripDays are written here, and the other date flags
        // keep their values.
        CustomPackageFragment requestDateInputFragment =
            (CustomPackageFragment) fragmentManager.findFragmentByTag("1_days");

        int numDays = requestDateInputFragment.getNumDays();
        long startDate = requestDateInputFragment.getStartDate();

        // The same rule as Fixed mode, compared against this fragment's startLabel.
        if(numDays == 0 || requestDateInputFragment.startDateText.getText().toString()
            .equalsIgnoreCase(requestDateInputFragment.startLabel)) {
          Snackbar.make(getView(), R.string.set_date_duration_snack_text, Snackbar.LENGTH_SHORT)
              .show();
          scrollView.smoothScrollTo(0, getView().findViewById(R.id.tabLayout2).getTop());
          trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                getPageName(), getString(R.string.set_date_duration_snack_text), "Validation");

          return false;
        }


        requestedUserData.cardData.reqTripOptions.startDate = DateTimeUtils.formatIsoDay(startDate);
        requestedUserData.cardData.reqTripOptions.tripDays = "" + numDays;

      }

      if(!isEditRequest) {
        ReqInputPhoneFragment inputPhoneFragment =
            (ReqInputPhoneFragment) fragmentManager.findFragmentByTag("ReqPhoneInputFragment");

        String phoneNumber = inputPhoneFragment.getRawPhoneNumbers();
        String countryIsd = inputPhoneFragment.getSelectedCountryCode();

        String email = ((ReqInputEmailFragment) fragmentManager.findFragmentByTag("ReqInputEmailFragment")).getEmail();

        // A null email or phone fails with a tracking event only; this method shows no Snackbar
        // and does no scrolling for it.
        if (email == null || phoneNumber == null) {
          trackTripCreateFailed(Autils.buildEventOriginUri(getPageName(),"", "", ""),
                                getPageName(), getString(R.string.invalid_details), "Validation");
          return false;
        }

        // The email is kept on the inherited field as well as in the request options.
        this.email = email;
        requestedUserData.cardData.reqTripOptions.email = email;
        requestedUserData.cardData.reqTripOptions.phoneNo = phoneNumber;
        requestedUserData.cardData.reqTripOptions.isdCode = countryIsd;
      } else {
        ReqTravelerInputFragment inputPhoneFragment =
            (ReqTravelerInputFragment) fragmentManager.findFragmentByTag("ReqTravelerInputFragment");

        int numberOfAdults = inputPhoneFragment.getSelectedAdults();
        int numberOfChildren = inputPhoneFragment.getSelectedChildren();

        // At least one traveller is required; 0 adults and 0 children fails, while 1 adult and 0
        // children passes.
        if (numberOfAdults == 0 && numberOfChildren == 0) {
          Snackbar.make(getView(), R.string.travelers_error, Snackbar.LENGTH_SHORT).show();
          scrollView.smoothScrollTo(0, getView().findViewById(R.id.guestTab).getTop());
          return false;
        }

        boolean validAges = inputPhoneFragment.hasValidAgeSelection();


        // saveAgeCounts is called before validAges is checked, so it runs even when the ages turn
        // out invalid.
        CustomizeTripOptions.Customization tripTravellers = inputPhoneFragment.saveAgeCounts();

        if(!validAges) {
          Snackbar.make(getView(), R.string.invalid_ages, Snackbar.LENGTH_SHORT).show();
          scrollView.smoothScrollTo(0, getView().findViewById(R.id.guestTab).getTop());
          return false;
        }

        requestedUserData.cardData.reqTripOptions.adult = "" + numberOfAdults;
        requestedUserData.cardData.reqTripOptions.child = "" + numberOfChildren;
        // The traveller customization becomes a preference only when it has at least one option.
        // It is appended to the existing preferences list.
        if(tripTravellers.options!=null && tripTravellers.options.size()>0) {
          CustomizeTripOptions.Preference pref1 = new CustomizeTripOptions.Preference();
          pref1.customizationId = tripTravellers.id;
          pref1.options = tripTravellers.options;

          requestedUserData.cardData.reqTripOptions.preferences.add(pref1);
        }

        // Each inherited customization is appended as a preference that shares its id and options
        // list.
        if (customizations!=null) {
          for (CustomizeTripOptions.Customization customization : customizations) {
            CustomizeTripOptions.Preference pref = new CustomizeTripOptions.Preference();
            pref.customizationId = customization.id;
            pref.options = customization.options;

            requestedUserData.cardData.reqTripOptions.preferences.add(pref);
          }
        }


      }
      // Destination and origin are written in both modes, only after the mode-specific checks
      // pass. A missing key in locParams yields null from HashMap.get.
      requestedUserData.cardData.reqTripOptions.toLoc = selectedDestination;
      requestedUserData.cardData.reqTripOptions.toLocId = destinationId;
      requestedUserData.cardData.reqTripOptions.toLocIds = destinationFragment.getDestinationIds();
      requestedUserData.cardData.reqTripOptions.fromLoc = locParams.get("from_loc");
      requestedUserData.cardData.reqTripOptions.fromComplete = locParams.get("from_complete");
      requestedUserData.cardData.reqTripOptions.fromUserLocation = locParams.get("user_location");

      // packageId and additional info are copied only when present; otherwise the existing values
      // stay.
      if(tripInputs != null && tripInputs.packageId!=null) {
        requestedUserData.cardData.reqTripOptions.packageId = tripInputs.packageId;
      }

      if(tripInputs != null && !TextUtils.isEmpty(tripInputs.additional_info)) {
        requestedUserData.cardData.reqTripOptions.addtlInfo = tripInputs.additional_info;
      }
      return true;
    }
  }

  /**
   * These base-class hooks are implemented as no-ops for this step.
   */
  @Override protected void prepareCustomizeRequest() {

  }

  @Override protected void showProgress() {

  }

  @Override protected void onTripCreateResult(boolean successful, NewTripCreated newTripCreated) {

  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must be set, as newInstance does; the default false applies only when the key is
    // absent.
    isEditRequest = getArguments().getBoolean("is_edit_request", false);
    segmentProps = (HashMap<String, Object>)Parcels.unwrap(getActivity().getIntent().getParcelableExtra("ARG_SEGMENT_PROP"));
    // The page name depends on the inherited isCreatingNew(), not on isEditRequest.
    if(isCreatingNew()) {
      setPageName(Autils.pageFullName("F1 Page"));
    }
    else {
      setPageName(Autils.pageFullName("Trip Preferences Page/Request Details"));
    }
  }


  @Override public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, Bundle savedInstanceState) {

    // The control label is kept unless the remote-config flag selects the new layout, so the event
    // below reports which layout was inflated.
    String variationName = "Variant 0-Control";
    if(RemoteConfig.getInstance().getBoolean("form_page_experiment")) {
      rootView = inflater.inflate(R.layout.fragment_slide_request_new, container, false);
      variationName = "Variant 1-On";
    }
    else {
      rootView = inflater.inflate(R.layout.fragment_slide_request, container, false);
    }

    // Sent on every view creation, including recreation after a configuration change.
    expViewed(TrackableHashMap.buildUpon()
            .expId(10)
            .expName("EXP_FORM_PAGE_LAYOUT")
            .variationName(variationName)
            .integrationName("firebase")
            .integrationVersion("10.2.1")
    );


    // tripOptions may be null; each use below is guarded so the children then start empty.
    RequestedTripOptions tripOptions = getRequestedUserData().cardData.reqTripOptions;
    FragmentManager childFm = getChildFragmentManager();
    // Children are added only on first creation, because a restored FragmentManager re-attaches
    // them itself; the tag checks also prevent adding a second copy.
    if (savedInstanceState == null) {
      if (childFm.findFragmentByTag("ReqInputDestFrag") == null) {
        List destinations = null;
        if (tripOptions != null) {
          // Prefills the destination picker by rebuilding the list from the stored names and ids.
          destinations =
              UtilFunctions.parseDestinations(tripOptions.toLoc, tripOptions.toLocIds);
        }

        // Each child is committed in its own transaction, placed in the containers mianView and
        // mianView1.
        childFm.beginTransaction()
            .add(R.id.mianView, ReqInputDestinationFragment.newInstance(destinations),
                "ReqInputDestFrag")
            .commit();
      }

      if (childFm.findFragmentByTag("ReqInputLocFrag") == null) {
        String fromLoc = null;
        if(tripOptions!=null) {
          fromLoc = tripOptions.fromLoc;
        }

        childFm.beginTransaction()
            .add(R.id.mianView1, ReqInputLocationFragment.newInstance(fromLoc),
                "ReqInputLocFrag")
            .commit();

      }
    }

    // validateData uses this to scroll to the section that failed.
    scrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);


    return rootView;
  }

  // The body is empty; the event is sent by the tracking aspect woven around this method.
  @TrackEvent(name = "Experiment Viewed", type = 100)
  public void expViewed(@EventObject TrackableHashMap trackableHashMap) {

  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RemoteConfig remoteConfigManager = RemoteConfig.getInstance();
    // Children are added only on first creation; visibility and button text below are applied on
    // every call.
    if(savedInstanceState==null) {
      User user = null;
      // The user from tripInputs is preferred, falling back to the one stored in preferences.
      if(tripInputs != null && tripInputs.user != null) {
        user = tripInputs.user;
      }
      else {
        user = PrefUtils.getUser(getActivity());
      }
      RequestedTripOptions tripOptions = getRequestedUserData().cardData.reqTripOptions;

      FragmentManager childFm = getChildFragmentManager();
      // One transaction carries the email, phone and date children and is committed in the date
      // step below.
      FragmentTransaction transaction = childFm.beginTransaction();

      if(!isEditRequest) {
        String email = null;
        String phoneNo = null;
        String isdCode = null;

        // Prefills email, phone and ISD code from the stored options when they exist.
        if(tripOptions != null) {
           email = tripOptions.email;
           phoneNo = tripOptions.phoneNo;
           isdCode = tripOptions.isdCode;

        }

        if(childFm.findFragmentByTag("ReqInputEmailFragment") == null) {
          transaction.replace(R.id.emailInputLayout, ReqInputEmailFragment.newInstance(user, email), "ReqInputEmailFragment");
        }

        if(childFm.findFragmentByTag("ReqPhoneInputFragment") == null) {

          transaction.replace(R.id.phoneNumberLayout, ReqInputPhoneFragment.newInstance(user, phoneNo, isdCode), "ReqPhoneInputFragment");
        }
      }

      // New requests hide tabLayout2 and use the date picker in tabLayout. Edits hide tabLayout
      // and place CustomPackageFragment under "1_days", the tag validateData expects. In both
      // cases the day count defaults to 0 when tripInputs is null.
      if(!isEditRequest) {
        view.findViewById(R.id.tabLayout2).setVisibility(View.GONE);
        if (childFm.findFragmentByTag("ReqDateInputFrag") == null) {
          transaction.replace(R.id.tabLayout, ReqDateInputFragment.newInstance(tripInputs != null ? tripInputs.days : 0), "ReqDateInputFrag")
                  .commit();
        }
      } else {
        view.findViewById(R.id.tabLayout).setVisibility(View.GONE);
        transaction.replace(R.id.tabLayout2, new CustomPackageFragment.Builder(1)
            .setDays(tripInputs != null ? tripInputs.days : 0).build(tripInputs, isEditRequest), "1_days")
            .commit();
      }
    }


    // New requests show the continue area; edits hide the contact inputs and show guestTab, which
    // validateData scrolls to on traveller errors.
    if(!isEditRequest) {
      view.findViewById(R.id.letsGoLayout2).setVisibility(View.VISIBLE);
    } else {
        view.findViewById(R.id.emailInputLayout).setVisibility(View.GONE);
        view.findViewById(R.id.phoneNumberLayout).setVisibility(View.GONE);
        view.findViewById(R.id.guestTab).setVisibility(View.VISIBLE);
    }


    Gson gson = new Gson();
    // The button label comes from a remote-config JSON string parsed by Gson into FirebaseExpData;
    // edits use the submit string instead.
    String defaultValue = remoteConfigManager.getString("form1_cta_msg_v2");
    FirebaseExpData ctaData =
        FirebaseExpData.withQuoteDefault(gson.fromJson(defaultValue, FirebaseExpData.class));
    setButtonText(isEditRequest ? getString(R.string.submit) : ctaData.title);
  }

  @Override public void onResume() {
    super.onResume();
    // A page view is tracked on every resume, not only the first.
    trackPageView("Form1", new String[]{}, "Form1");
  }

  @Override public void onStop() {
    super.onStop();
    // Calls the base class's page-stop handling each time the fragment stops.
    onPageStop();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // The host context must implement Listener. If it does not, the cast throws and the
      // exception is rethrown, so attaching fails.
      listener = (Listener) context;
    } catch (Exception e) {
      throw e;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach so the fragment stops referring to the host.
    listener = null;
  }

  /**
   * Declares no methods; the host only has to implement it as a type.
   */
  public interface Listener {

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only request code 102 is forwarded, to the location child found by its container id
    // mianView1, where onCreateView placed it. Other codes go only to the super call.
    if(requestCode == 102) {
      ReqInputLocationFragment locationFragment = (ReqInputLocationFragment) getChildFragmentManager().findFragmentById(R.id.mianView1);
      locationFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
