/*
 * Drives the first step of the trip request form, in create mode or edit mode chosen by the
 * "is_edit_request" argument. On first creation onViewCreated adds the child input fragments for
 * that mode. validateForm later finds those children by container id or tag, checks them, and
 * writes their values into RequestedTripCreateData. onTripCreated then handles the server result:
 * it hides the loading overlay, sends analytics, and passes arguments for the next step to the
 * host activity through Callback. The host activity must implement Callback, because onAttach
 * casts it before any of this runs.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ScrollView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.ReqInputEmailFragment;
import com.dallezo.traveller.RequestCreationActivity;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.FirebaseExpData;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EventObject;
import com.google.gson.Gson;
import org.parceler.Parcels;
import unnamed.RemoteConfig;
import unnamed.TrackEvent;

public class RequestForm1Fragment extends BookingBaseFragment {

    /**
     * Always sets "is_edit_request" to false, so a fragment built here runs in create mode: email,
     * phone and date inputs are used, and the traveler and package inputs are not.
     */
    public static RequestForm1Fragment fetchCustomizeOptions() {
        RequestForm1Fragment frag = new RequestForm1Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_edit_request", false);
        frag.setArguments(bundle);
        return frag;
    }

    private boolean isEditRequest;
    private View loadingView;
    private Callback listener;
    private ScrollView scrollView;
    private HashMap<String, Object> segmentProps;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be non-null here; the factory above always sets a bundle.
        isEditRequest = getArguments().getBoolean("is_edit_request", false);
        // Read from the activity intent, not the fragment arguments. onTripCreated later
        // overwrites this same extra with the merged funnel props, so a fragment created after
        // that reads the merged map.
        segmentProps = (HashMap<String, Object>) Parcels.unwrap(getActivity().getIntent().getParcelableExtra("ARG_SEGMENT_PROP"));
        if (isCreatingNew()) setPageName(Autils.formatPageName("F1 Page"));
        else setPageName(Autils.formatPageName("Trip Preferences Page/Request Details"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(R.layout.fragment_request_form1, container, false);
        scrollView = (ScrollView) inflate.findViewById(R.id.scroll_view);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // Children are only added on first creation. After a restore the FragmentManager brings
        // them back itself, and adding them again would stack duplicates in the same containers.
        if (savedInstanceState == null) {
            User user;
            // A user carried in packageInputs takes priority over the one stored in preferences.
            if (packageInputs != null && packageInputs.user != null) {
                user = packageInputs.user;
            } else {
                user = PrefUtils.getUser(getActivity());
            }

            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            // Create mode fills the email and phone containers. Edit mode fills the traveler
            // container instead. All of these go into the same transaction, which is committed in
            // the date branch below.
            if (!isEditRequest) {
                ft.replace(R.id.req_email_input, ReqInputEmailFragment.newInstance(user), "ReqInputEmailFragment")
                        .replace(R.id.req_phone_input, ReqInputPhoneFragment.newInstance(user), "ReqPhoneInputFragment");
            } else {
                // With no packageInputs the traveler picker starts at 2 adults and 0 children;
                // otherwise it starts at the package counts.
                int adults = 2;
                int children = 0;
                if (packageInputs != null) {
                    adults = packageInputs.adult;
                    children = packageInputs.child;
                }
                ReqTravelerInputFragment inputFragment = ReqTravelerInputFragment.newInstance(selectedChildAge, adults, children);
                ft.add(R.id.travel_input, inputFragment, "ReqTravelerInputFragment");
            }
            int numDays;
            if (!isEditRequest) {
                view.findViewById(R.id.start_input).setVisibility(View.GONE);
                // numDays is 0 when packageInputs is null, so the date input starts with no day
                // count.
                numDays = packageInputs == null ? 0 : packageInputs.days;
                ReqDateInputFragment dateFrag = ReqDateInputFragment.newInstance(numDays);
                String date_frag_tag = "ReqDateInputFrag";
                // The "ReqDateInputFrag" tag must match the findFragmentByTag lookup in
                // validateForm. The commit here also applies the email and phone replacements
                // queued above.
                ft.replace(R.id.sd_input, dateFrag, date_frag_tag).commit();
            } else {
                view.findViewById(R.id.sd_input).setVisibility(View.GONE);
                numDays = packageInputs == null ? 0 : packageInputs.days;
                CustomPackageFragment packageFragment = new CustomPackageFragment.Builder(1)
                        .setDays(numDays).build(packageInputs, isEditRequest);
                // The "1_days" tag is what validateForm uses to find this fragment in edit mode.
                // This commit also applies the traveler fragment added above.
                ft.replace(R.id.start_input, packageFragment, "1_days").commit();
            }
        }

        // Unlike the child transactions, these visibility changes run on every view creation,
        // restores included, because a fresh layout resets them.
        if (!isEditRequest) {
            View contactInfoView = view.findViewById(R.id.contact_info_layout);
            contactInfoView.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.req_email_input).setVisibility(View.GONE);
            view.findViewById(R.id.req_phone_input).setVisibility(View.GONE);
            view.findViewById(R.id.travel_input).setVisibility(View.VISIBLE);
        }
        // The remote config value is parsed as JSON into FirebaseExpData. Its title becomes the
        // button text in create mode only, and onTripCreated repeats the same parse to report the
        // CTA.
        FirebaseExpData expData = FirebaseExpData.withQuoteDefault(new Gson().fromJson(remoteConfig.getString("form1_cta_msg_v2"), FirebaseExpData.class));

        setButtonText(isEditRequest ? getString(R.string.send_request) : expData.title);

    }

    // Tracking is done by the aspect bound to @TrackEvent.
    @TrackEvent(name = "Experiment Viewed", type = 100)
    public void expViewed(@EventObject TrackableHashMap evenProps) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen each time the fragment becomes visible, including on return from
        // another screen.
        trackScreen("Form1", new String[0], "Form1");
    }

    @Override
    public void onStop() {
        super.onStop();
        handleStop();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Callback. Otherwise the ClassCastException is
            // rethrown and the attach fails.
            listener = (Callback) activity;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing keeps the detached activity. onTripCreated calls listener without a
        // null check, so it must only run while attached.
        listener = null;
    }

    @Override
    protected boolean validateForm(RequestedTripCreateData requestData) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        ReqInputDestinationFragment destFrag = (ReqInputDestinationFragment) childFragmentManager.findFragmentById(R.id.to_loc_input);
        final String toLoc = destFrag.getDestinationNames();
        boolean isValid = true;
        // An empty destination name skips every other check, including dates and contacts.
        if (TextUtils.isEmpty(toLoc)) {
            Snackbar.make(getView(), R.string.no_destination_entered, Snackbar.LENGTH_SHORT).show();
            isValid = false;
        } else {
            final int firstDestinationId = destFrag.getFirstDestinationId();
            if (!isEditRequest) {
                // Only in create mode is exploringDestinations taken from the destination
                // fragment's isCreatingNew().
                requestData.requestedTripOptions.exploringDestinations = destFrag.isCreatingNew();
            }
            ReqInputLocationFragment locationFrag = (ReqInputLocationFragment) childFragmentManager.findFragmentById(R.id.loc_input);
            final HashMap<String, String> locationParams = locationFrag.getLocationParams();
            if (!isEditRequest) {
                ReqDateInputFragment dateFrag = (ReqDateInputFragment) childFragmentManager.findFragmentByTag("ReqDateInputFrag");
                // An empty mode means no date option was chosen.
                if (TextUtils.isEmpty(dateFrag.getCurrentMode())) {
                    Snackbar.make(getView(), R.string.dates_not_selected, Snackbar.LENGTH_SHORT).show();
                    return false;
                }
                // Only "Fixed", "Flexible" and "Anytime" set date fields. Any other mode falls
                // through with no date data and validation goes on.
                switch (dateFrag.getCurrentMode()) {
                    case "Fixed": {
                        int days = dateFrag.getNumDays();
                        long startDate = dateFrag.getStartDate();
                        // A start text still equal to the placeholder (case-insensitive) means no
                        // date was picked. For example, days = 5 with a chosen date stores
                        // startDate as an ISO day and tripDays as "5".
                        if (days == 0 || dateFrag.startDateText.getText().toString().equalsIgnoreCase(dateFrag.startDatePlaceholder)) {
                            Snackbar.make(getView(), R.string.dates_not_selected, Snackbar.LENGTH_SHORT).show();
                            View viewById = getView().findViewById(R.id.start_date_card);
                            scrollView.smoothScrollTo(0, viewById.getTop());
                            return false;
                        } else {
                            requestData.requestedTripOptions.startDate = DateTimeUtils.formatIsoDay(startDate);
                            requestData.requestedTripOptions.tripDays = days + "";
                            requestData.requestedTripOptions.bookedTickets = dateFrag.isFlexibleChecked();
                            requestData.requestedTripOptions.dontUtilizeBudgetNew = true;
                            requestData.requestedTripOptions.startDateNoidea = false;
                            requestData.requestedTripOptions.budgetNew = true;
                        }
                        break;
                    }
                    case "Flexible": {
                        // Flexible stores the chosen range string in startDateFlexible with no
                        // exact start date. Both the range and a non-zero day count are needed.
                        String month = dateFrag.getSelectedDateRange();
                        int days = dateFrag.getDaysPicked();
                        if (TextUtils.isEmpty(month) || days == 0) {
                            Snackbar.make(getView(), R.string.dates_not_selected, Snackbar.LENGTH_SHORT).show();
                            View viewById = getView().findViewById(R.id.month_date_card);
                            scrollView.smoothScrollTo(0, viewById.getTop());
                            return false;
                        } else {
                            requestData.requestedTripOptions.bookedTickets = false;
                            requestData.requestedTripOptions.dontUtilizeBudgetNew = true;
                            requestData.requestedTripOptions.startDateFlexible = month;
                            requestData.requestedTripOptions.startDateNoidea = false;
                            requestData.requestedTripOptions.budgetNew = true;
                            requestData.requestedTripOptions.tripDays = days + "";
                        }
                        break;
                    }
                    case "Anytime": {
                        // Anytime needs only a day count and marks startDateNoidea true, since no
                        // start is known.
                        int days = dateFrag.getDaysPicked();
                        if (days == 0) {
                            Snackbar.make(getView(), R.string.dates_not_selected, Snackbar.LENGTH_SHORT).show();
                            View viewById = getView().findViewById(R.id.month_date_card);
                            scrollView.smoothScrollTo(0, viewById.getTop());
                            return false;
                        } else {
                            requestData.requestedTripOptions.bookedTickets = false;
                            requestData.requestedTripOptions.dontUtilizeBudgetNew = true;
                            requestData.requestedTripOptions.startDateNoidea = true;
                            requestData.requestedTripOptions.budgetNew = true;
                            requestData.requestedTripOptions.tripDays = days + "";
                        }
                        break;
                    }
                }
            } else {
                CustomPackageFragment customPackageFragment = (CustomPackageFragment) childFragmentManager.findFragmentByTag("1_days");
                int days = customPackageFragment.getNumDays();
                long startDate = customPackageFragment.getStartDate();
                // Same rule as the Fixed mode, but the placeholder checked is the package
                // fragment's startLabel.
                if (days == 0 || customPackageFragment.startDateText.getText().toString().equalsIgnoreCase(customPackageFragment.startLabel)) {
                    Snackbar.make(getView(), R.string.dates_not_selected, Snackbar.LENGTH_SHORT).show();
                    View viewById = getView().findViewById(R.id.start_input);
                    scrollView.smoothScrollTo(0, viewById.getTop());
                    return false;
                }
                requestData.requestedTripOptions.startDate = DateTimeUtils.formatIsoDay(startDate);
                requestData.requestedTripOptions.tripDays = days + "";
            }

            String email = null;


            if (!isEditRequest) {
                // Both child getters must return non-null. A null value fails validation here
                // without a Snackbar from this fragment.
                final String phoneNums = ((ReqInputPhoneFragment) childFragmentManager.findFragmentByTag("ReqPhoneInputFragment")).getFullPhoneNumbers();
                email = ((ReqInputEmailFragment) childFragmentManager.findFragmentByTag("ReqInputEmailFragment")).getEmail();
                if (email == null || phoneNums == null) {
                    return false;
                }
                // Also stored on the inherited email field, apart from the copy in requestData.
                this.email = email;
                requestData.requestedTripOptions.email = email;
                requestData.requestedTripOptions.phoneNo = phoneNums;
            } else {
                ReqTravelerInputFragment inputFragment = ((ReqTravelerInputFragment) childFragmentManager.findFragmentByTag("ReqTravelerInputFragment"));

                int adults = inputFragment.getSelectedAdults();
                int children = inputFragment.getSelectedChildren();
                // Only the all-zero case is refused. For example, 0 adults and 1 child passes this
                // check.
                if (adults == 0 && children == 0) {
                    Snackbar.make(getView(), R.string.err_invalid_traveller, Snackbar.LENGTH_SHORT).show();
                    View viewById = getView().findViewById(R.id.travel_input);
                    scrollView.smoothScrollTo(0, viewById.getTop());
                    return false;
                }

                boolean validAgeSelection = inputFragment.hasValidAgeSelection();

                // saveAgeCounts runs before the validity check below, so it is called even when
                // the age selection is then refused.
                CustomizeTripOptions.Customization ageSel = inputFragment.saveAgeCounts();

                if (!validAgeSelection) {
                    Snackbar.make(getView(), R.string.err_invalid_age, Snackbar.LENGTH_SHORT).show();
                    View viewById = getView().findViewById(R.id.travel_input);
                    scrollView.smoothScrollTo(0, viewById.getTop());
                    return false;
                }

                requestData.requestedTripOptions.adult = adults + "";
                requestData.requestedTripOptions.child = children + "";

                // Preferences are appended in a fixed order: ages (only when there are options),
                // hotels, cabs, then each other preference in list order.
                if (ageSel.options != null && ageSel.options.size() > 0) {
                    CustomizeTripOptions.Preference preference = new CustomizeTripOptions.Preference();
                    preference.customizationId = ageSel.id;
                    preference.options = ageSel.options;
                    requestData.requestedTripOptions.preferences.add(preference);
                }

                if (selectedHotels != null) {
                    CustomizeTripOptions.Preference preference = new CustomizeTripOptions.Preference();
                    preference.customizationId = selectedHotels.id;
                    preference.options = selectedHotels.options;
                    requestData.requestedTripOptions.preferences.add(preference);
                }

                if (selectedCabs != null) {
                    CustomizeTripOptions.Preference preference = new CustomizeTripOptions.Preference();
                    preference.customizationId = selectedCabs.id;
                    preference.options = selectedCabs.options;
                    requestData.requestedTripOptions.preferences.add(preference);
                }

                if (otherPrefs != null) {
                    for (CustomizeTripOptions.Customization selectedOption : otherPrefs) {
                        CustomizeTripOptions.Preference preference = new CustomizeTripOptions.Preference();
                        preference.customizationId = selectedOption.id;
                        preference.options = selectedOption.options;
                        requestData.requestedTripOptions.preferences.add(preference);
                    }
                }
            }

            // These shared fields are written only after the mode-specific checks pass, as every
            // failure above returns first.
            requestData.requestedTripOptions.toLoc = toLoc;
            requestData.requestedTripOptions.toLocId = firstDestinationId;
            requestData.requestedTripOptions.fromLoc = locationParams.get("from_loc");
            requestData.requestedTripOptions.fromComplete = locationParams.get("from_complete");
            requestData.requestedTripOptions.fromUserLocation = locationParams.get("user_location");
            // packageId and addtlInfo are copied only when present, so a request without a package
            // leaves them as they were.
            if (packageInputs != null && packageInputs.packageId != null) {
                requestData.requestedTripOptions.packageId = packageInputs.packageId;
            }
            if (packageInputs != null && !TextUtils.isEmpty(packageInputs.additional_info)) {
                requestData.requestedTripOptions.addtlInfo = packageInputs.additional_info;
            }

        }

        return isValid;
    }

    @Override
    protected void showLoading() {

    }

    @Override
    protected void showSubmitProgress() {
        ((RequestCreationActivity) getActivity()).setSubmitEnabled(false);
        if (isCreatingNew) {
            // A ViewStub can be inflated only once, because inflation replaces it in the
            // hierarchy. Later calls reuse loadingView and just show it again.
            if (loadingView == null) {
                ViewStub vs = (ViewStub) getActivity().findViewById(R.id.dest_loading_overlay);
                loadingView = vs.inflate();
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCustomizeOptionsLoaded(CustomizeTripOptions customizeTripOptions) {

    }

    @Override
    protected void onTripCreated(boolean success, final NewTripCreated response) {
        // The create path and the edit path share the error handling: re-enable submit, hide the
        // overlay, show the error.
        if (isCreatingNew) {
            // A null response, a false success flag, or a failed call all count as failure.
            if (!success || response == null || !response.success) {
                ((RequestCreationActivity) getActivity()).setSubmitEnabled(true);
                submitTrip();
                showTripError(response);
            } else {
                final View content = getActivity().findViewById(R.id.agent_matching_v1);
                // The message shows the new request id with a leading "#", for example "#1234".
                Snackbar.make(content, getString(R.string.trip_added_please_login, "#" + response.requestedTripId), Snackbar.LENGTH_LONG).show();
                final FragmentManager childFragmentManager = getChildFragmentManager();
                final ReqInputEmailFragment emailFragment = (ReqInputEmailFragment) childFragmentManager.findFragmentByTag("ReqInputEmailFragment");
                final String email = emailFragment.getEmail();
                final ReqInputDestinationFragment destFrag = (ReqInputDestinationFragment) childFragmentManager.findFragmentById(R.id.to_loc_input);
                final List<Destination> destinationList = destFrag.getDestinationList();
                // This Bundle is what the host receives in onRequestCreated. "arg_destination" is
                // added only when the destination list is non-null.
                Bundle args = new Bundle();
                args.putBoolean("arg_edit_request", true);
                args.putInt("trip_id", response.requestedTripId);
                if (destinationList != null) {
                    args.putParcelable("arg_destination", Parcels.wrap(destinationList));
                }

                args.putString("arg_email", email);
                args.putBoolean("isNewAccountCreated", getArguments().getBoolean("isNewAccountCreated"));
                // getTripCreateData supplies the trip stage, days and locations reported below.
                RequestedTripCreateData requestData = getTripCreateData();
                args.putString("arg_trip_stage", requestData.requestedTripOptions.tripStage);
                try {
                    // When no package came in, a fresh RTripInputs with cab set to -1 is made so
                    // the next step still gets a package extra.
                    if (packageInputs == null) {
                        packageInputs = new RTripInputs();
                        packageInputs.cab = -1;
                    }
                    // tripDays is a decimal string written by validateForm, for example "5" parsed
                    // to 5. The catch covers only this intent update, so a failure here prints and
                    // the flow goes on.
                    packageInputs.days = Integer.parseInt(requestData.requestedTripOptions.tripDays);
                    getActivity().getIntent().putExtra("arg_package", Parcels.wrap(packageInputs));
                    getActivity().getIntent().putExtra("arg_from_loc", requestData.requestedTripOptions.fromUserLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Map<String, Object> objectMap = new HashMap<>(5);
                objectMap.put("rtrip_id", response.requestedTripId + "");
                objectMap.put("from_location", requestData.requestedTripOptions.fromLoc);
                objectMap.put("to_location", requestData.requestedTripOptions.toLoc);
                // This second parse of tripDays is outside the try above.
                objectMap.put("days", Integer.parseInt(requestData.requestedTripOptions.tripDays));
                objectMap.put("tripStage", requestData.requestedTripOptions.tripStage);

                final FirebaseExpData ctaText = FirebaseExpData.withQuoteDefault(
                        new Gson().fromJson(RemoteConfig.getInstance().getString("form1_cta_msg_v2"), FirebaseExpData.class));
                objectMap.put("cta", ctaText.title);
                if (packageInputs != null && !TextUtils.isEmpty(packageInputs.packageName)) {
                    objectMap.put("package_ref", packageInputs.packageName);
                }
                // The same property map is sent as two events, each to its own set of analytics
                // targets.
                MAnalytics.create().setSegment(true).setCleverTap(true).setApsalar(true).setSingular(true).setFacebook(true).trackEvent("Mkt Trip added", objectMap);

                MAnalytics.create().setSegment(true).setFacebook(true).trackEvent("fb_mobile_level_achieved", objectMap);

                // Builds and tracks the funnel event. The returned map then replaces the segment
                // props extra on the intent.
                Map<String, Object> leadFunnelProps = buildLeadFunnelProps(tripId, requestData);

                getActivity().getIntent().putExtra("ARG_SEGMENT_PROP",
                        Parcels.wrap(leadFunnelProps));
                // Passes control to the host before the overlay is hidden on the next line.
                listener.onRequestCreated(args);
                submitTrip();
            }
        } else {
            if (success) {
                // In edit mode a success goes straight to booking completion, and response is not
                // examined.
                onBookingComplete(tripId, null);
            } else {
                ((RequestCreationActivity) getActivity()).setSubmitEnabled(true);
                submitTrip();
                showTripError(response);
            }
        }
    }

    /**
     * Merge order decides which value wins: segmentProps first, then the form props, then the
     * fixed keys. So funnel_step is always 4 and label is always "Trip Added". segmentProps must
     * be non-null here, or putAll throws.
     */
    private Map<String, Object> buildLeadFunnelProps(int tripId, RequestedTripCreateData requestData) {
        // Builds the funnel props and also sends the "Lead Funnel" event before returning, so each
        // call tracks once.
        Map<String, Object> commonProps = new HashMap<>();
        commonProps.putAll(segmentProps);
        commonProps.putAll(requestData.requestedTripOptions.getSegForm1Props());
        commonProps.put("trip_id", tripId);
        commonProps.put("funnel_step", 4);
        commonProps.put("label", "Trip Added");
        User user = PrefUtils.getUser(getContext());
        // Both traveler_id and user_id carry the same stored user id, and only when a stored user
        // exists.
        if (user != null) {
            commonProps.put("traveler_id", user.id);
            commonProps.put("user_id", user.id);
        }
        commonProps.put("page_fullname", getPageFullName());
        // The origin URI is built from the page name with three empty parts.
        commonProps.put("event_origin_uri", Autils.buildOriginUri(getPageFullName(), "", "", ""));
        MAnalytics.create().setSegment(true).setCleverTap(true).setApsalar(true).setSingular(true).trackEvent("Lead Funnel", commonProps);
        return commonProps;
    }

    private void submitTrip() {
        // Only hides the overlay. The null check covers edit mode, where the overlay is never
        // inflated.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity. It receives the Bundle built in onTripCreated after a trip
     * is created.
     */
    public interface Callback {
        void onRequestCreated(Bundle args);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 102 is forwarded to the location input child, and other codes go only to
        // the base class.
        if (requestCode == 102) {
            ReqInputLocationFragment searchFrag = (ReqInputLocationFragment) getChildFragmentManager().findFragmentById(R.id.loc_input);
            searchFrag.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
