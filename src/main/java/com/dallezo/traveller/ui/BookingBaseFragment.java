/*
 * Drives a booking form that first loads customization options for the chosen destinations and
 * then submits a trip request built from the form. onCreate reads inputs from the fragment
 * arguments and the host activity's intent, and prepares a customize request unless saved options
 * were restored. onStart sends whichever request is still held in a field, and onStop unsubscribes
 * them all, so a pending request survives a stop and is sent again on the next start. On submit,
 * the trip data is built, checked by the subclass and posted. The create callback then reports
 * through onTripCreated, offers a retry dialog, or sends the user to the login screen (request
 * code 222) before reporting. Subclasses supply the loading, progress, validation and result
 * hooks.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.ApiError;
import rx.subscriptions.CompositeSubscription;
import unnamed.TripCreateRequest;
import unnamed.CustomizeOptionsRequest;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.EventAttribute;
import org.parceler.Parcels;
import unnamed.SessionStore;
import unnamed.TrackEvent;

public abstract class BookingBaseFragment extends BaseFragment implements View.OnClickListener, AlertDialogFragment.ButtonClickListener {
    /**
     * Read from the intent's "arg_package" extra; onCreate defaults its currency to "rupee" when
     * missing, and its user's email is preferred when onClick picks an email.
     */
    public RTripInputs packageInputs = null;
    protected boolean isCreatingNew;
    public boolean editRequest = false;
    /**
     * Taken from the arguments, else the intent, else -1; a successful create overwrites it with
     * the server id unless editRequest is set.
     */
    protected int tripId;
    protected List<Destination> destinations = null;
    protected CustomizeTripOptions.Customization selectedCabs = null;
    protected CustomizeTripOptions.Customization selectedHotels = null;
    protected CustomizeTripOptions.Customization selectedChildAge = null;
    protected ArrayList<CustomizeTripOptions.Customization> otherPrefs = null;
    /**
     * Non-null only while a customize fetch is pending: onStart sends it, and both
     * customizeCallback paths clear it so it is not sent twice.
     */
    private CustomizeOptionsRequest customizeRequest;
    /**
     * Unsubscribed in onStop; an unsubscribed CompositeSubscription cannot take new work, so
     * submitTrip and fetchCustomizeOptions replace it first.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private CustomizeTripOptions customizeOptions;
    /**
     * Non-null while a create request is in flight or due for a resend at onStart; both
     * tripCreateCallback paths clear it.
     */
    private TripCreateRequest createTripRequest;
    private RequestedTripCreateData tripCreateData;
    /**
     * A successful create response held while the user logs in; onActivityResult consumes it for
     * request code 222. It is saved across recreation.
     */
    private NewTripCreated savedTripResponse;
    private Button submitButton;
    private boolean newAccountCreated;
    private String fromLocation;
    private String formFilledOnUrl;
    /**
     * Saved across recreation; once set, onClick keeps it instead of deriving it again.
     */
    protected String email;
    private Map<String, Object> segmentProps;

    /**
     * On error the retry action in showErrorSnackbar builds a fresh request, because this callback
     * has already cleared the old one.
     */
    private ApiCallback<CustomizeTripOptions> customizeCallback = new ApiCallback<CustomizeTripOptions>() {


        @Override
        public void onError(ApiError error) {
            customizeRequest = null;
            showErrorSnackbar(error);
        }

        @Override
        public void onSuccess(CustomizeTripOptions tripOptions) {
            customizeRequest = null;
            customizeOptions = tripOptions;
            BookingBaseFragment.this.onCustomizeOptionsLoaded(customizeOptions);
        }
    };
    private ApiCallback<NewTripCreated> tripCreateCallback = new ApiCallback<NewTripCreated>() {


        @Override
        public void onError(ApiError error) {
            createTripRequest = null;
            // Failure is reported to the subclass before deciding between the login screen and the
            // retry dialog.
            onTripCreated(false, null);
            APIResponse response = NetworkUtils.buildErrorResponse(BookingBaseFragment.this.getContext(), error, false);
            // A 401 means the user must log in, so a toast is shown and the login screen opened.
            // Any other error opens a retry dialog.
            if (response.httpCode == 401) {
                Toast.makeText(getContext().getApplicationContext(), response.error, Toast.LENGTH_SHORT).show();
                openLoginScreen(Autils.buildEventOrigin(getPageName(), "", "", ""), getPageName());
            } else {

                // "retryDialog" is used both as the dialog id and the fragment tag;
                // onButtonClicked matches that tag to resubmit.
                Bundle args = new Bundle();
                args.putString("arg_id", "retryDialog");
                args.putString("arg_title", getString(R.string.sorry));
                args.putString("arg_message", response.error);
                args.putString("arg_positive_button", getString(R.string.retry));
                args.putString("arg_negative_button", getString(R.string.cancel));

                AlertDialogFragment dialog = AlertDialogFragment.newInstance(args);
                showDialog(dialog, "retryDialog");
            }
        }

        @Override
        public void onSuccess(NewTripCreated tripCreated) {
            if (createTripRequest != null) {
                // The request manager's cached entry for this request is removed by its cache key
                // before the pending field is cleared.
                getRequestManager().removeFromCache(createTripRequest.getCacheKey());
                createTripRequest = null;
            }
            if (tripCreated != null && tripCreated.success == true) {
                // When editing, tripId already names the existing trip, so the server's id is
                // adopted only for new trips.
                if (!editRequest) {
                    tripId = tripCreated.requestedTripId;
                }
                // A returned user while a session exists is treated as an automatic sign-up. The
                // user is tagged "AutoSignUp" and saved, the flag is stored in the arguments for
                // onBookingComplete to forward, and the Signed Up event fires.
                if (tripCreated.success == true && tripCreated.user != null && SessionStore.getInstance().getSession() != null) {
                    tripCreated.user.loginSource = "AutoSignUp";
                    newAccountCreated = true;
                    getArguments().putBoolean("isNewAccountCreated", newAccountCreated);
                    ((BaseActivity) getActivity()).saveUser(tripCreated.user);
                    onUserSignUp(Autils.buildEventOrigin(getPageName(), "", "", ""), getPageName(), "SOURCE_EMAIL");
                    onTripCreated(true, tripCreated);
                } else {
                    // With a logged-in user, success is reported at once. With no user and newUser
                    // false, the response is parked and login opened. With no user and newUser
                    // true, onTripCreated is not called here.
                    User user = ((BaseActivity) getActivity()).getLoggedInUser();
                    if (user != null) {
                        onTripCreated(true, tripCreated);
                    } else {
                        if (!tripCreated.newUser) {
                            savedTripResponse = tripCreated;
                            openLoginScreen(Autils.buildEventOrigin(getPageName(), "", "", ""), getPageName());
                        }
                    }
                }
            } else {
                // A null response or success false is reported as a failure, with the response
                // passed on so showTripError can list its errors.
                onTripCreated(false, tripCreated);
            }
        }
    };

    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(name = "event_origin_uri") String eventOrigin, @EventParam(name = "page_fullname") String pageName) {
        // launch_home is false, and request code 222 is the one onActivityResult matches.
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("launch_home", false);
        launchActivityForResult(intent, 222, eventOrigin);
    }

    // Only tracked through its annotations.
    @TrackEvent(name = "Signed Up")
    protected void onUserSignUp(@EventParam(name = "event_origin_uri") String origin, @EventParam(name = "page_fullname") String screenName, @EventParam(name = "signup_source") String loginSource) {
    }

    /**
     * The positive button on the retry dialog rebuilds the request from the last tripCreateData,
     * preferring the logged-in user's email over the form's. The negative button on any dialog
     * reports failure. The result is always false.
     */
    @Override
    public boolean onButtonClicked(String tag, Bundle args, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            if ("retryDialog".equals(tag)) {
                showSubmitProgress();
                User user = ((BaseActivity) getActivity()).getLoggedInUser();
                String email;
                if (user != null)
                    email = user.email;
                else
                    email = tripCreateData.requestedTripOptions.email;
                createTripRequest = new TripCreateRequest(tripCreateData, email, tripId);
                submitTrip();
            }
        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
            onTripCreated(false, null);
        }
        return false;
    }

    /**
     * Requires createTripRequest to be non-null; the callback gets the same cache key the request
     * is executed under.
     */
    private void submitTrip() {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        tripCreateCallback.setCacheKey(createTripRequest.getCacheKey());
        subscriptions.add(getRequestManager().execute(createTripRequest, createTripRequest.getCacheKey(), 0L, tripCreateCallback));
    }

    /**
     * Requires customizeRequest to be non-null; showLoading runs before the request is sent.
     */
    private void fetchCustomizeOptions() {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        showLoading();
        subscriptions.add(getRequestManager().execute(customizeRequest, customizeCallback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        Intent intent = getActivity().getIntent();
        // Example: arguments holding trip_id 7 give 7. Without that key the intent's trip_id is
        // used, and -1 if it is absent.
        tripId = (args != null && args.containsKey("trip_id")) ? args.getInt("trip_id") : intent.getIntExtra("trip_id", -1);
        selectedCabs = (CustomizeTripOptions.Customization) Parcels.unwrap(intent.getParcelableExtra("arg_selected_cabs"));
        selectedHotels = (CustomizeTripOptions.Customization) Parcels.unwrap(intent.getParcelableExtra("arg_selected_hotels"));
        selectedChildAge = (CustomizeTripOptions.Customization) Parcels.unwrap(intent.getParcelableExtra("arg_selected_child_age"));
        otherPrefs = ((ArrayList) Parcels.unwrap(intent.getParcelableExtra("arg_other_pref")));
        packageInputs = (RTripInputs) Parcels.unwrap(intent.getParcelableExtra("arg_package"));
        editRequest = intent.getBooleanExtra("arg_edit_request", false);
        isCreatingNew = intent.getBooleanExtra("is_creating_new", false);
        fromLocation = intent.getStringExtra("arg_from_loc");
        formFilledOnUrl = intent.getStringExtra("arg_form_filledon_url");
        segmentProps = ((Map<String, Object>) Parcels.unwrap(intent.getParcelableExtra("ARG_SEGMENT_PROP")));

        if (packageInputs != null && packageInputs.currency == null) {
            packageInputs.currency = "rupee";
        }
        // A destination list in the fragment arguments takes precedence over the one in the
        // intent.
        if (args != null && args.containsKey("arg_destination")) {
            Parcelable parcelable = args.getParcelable("arg_destination");
            destinations = (List<Destination>) Parcels.unwrap(parcelable);
        } else {
            Parcelable parcelable = getActivity().getIntent().getParcelableExtra("arg_destination");
            destinations = (List<Destination>) Parcels.unwrap(parcelable);
        }
        // Restored customizeOptions means the check below skips the customize fetch.
        if (savedInstanceState != null) {
            tripCreateData = (RequestedTripCreateData) Parcels.unwrap(savedInstanceState.getParcelable("save_data"));
            savedTripResponse = (NewTripCreated) Parcels.unwrap(savedInstanceState.getParcelable("save_trip_response"));
            customizeOptions = (CustomizeTripOptions) Parcels.unwrap(savedInstanceState.getParcelable("api_data"));
            email = savedInstanceState.getString("arg_email");
        }
        // Only builds the request here; it is sent at onStart.
        if (customizeOptions == null) {
            String destinationIds = buildDestinationIds();
            customizeRequest = new CustomizeOptionsRequest(destinationIds, fromLocation);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        submitButton = (Button) view.findViewById(R.id.submit_booking_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four keys are the ones onCreate reads back from savedInstanceState.
        outState.putParcelable("save_data", Parcels.wrap(tripCreateData));
        outState.putParcelable("save_trip_response", Parcels.wrap(savedTripResponse));
        outState.putParcelable("api_data", Parcels.wrap(customizeOptions));
        outState.putString("arg_email", email);
    }

    protected void setButtonText(String text) {
        submitButton.setText(text);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resends a create request that was interrupted by onStop or set while the fragment was
        // stopped.
        if (createTripRequest != null) {
            showSubmitProgress();
            submitTrip();
        }
        if (customizeRequest != null) {
            fetchCustomizeOptions();
        }
    }

    @Override
    public void onStop() {
        // Pending requests stay in their fields after this, so onStart can send them again.
        subscriptions.unsubscribe();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void onCustomizeOptionsLoaded(final CustomizeTripOptions options);

    protected abstract void onTripCreated(final boolean successful, final NewTripCreated response);

    protected abstract boolean validateForm(RequestedTripCreateData data);

    @Override
    public void onClick(View view) {
        View focusedView = getView().findFocus();
        // Hides the soft keyboard of whichever view in this fragment has focus before the form is
        // read.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        // Built from the loaded customizeOptions; the referrer comes from a private preferences
        // file named by a prefix plus the package name, and is null when absent.
        RequestedTripOptions options = new RequestedTripOptions(customizeOptions);
        SharedPreferences sharedPreferences = getActivity().getApplicationContext().getSharedPreferences("singular_csi_" + getActivity().getPackageName(), Context.MODE_PRIVATE);
        options.referer = sharedPreferences.getString("referrer", null);

        String gaId = UtilFunctions.getCachedAdvertisingId();
        // Dashes are stripped from the cached advertising id, for example "ab-cd" becomes "abcd".
        // A null id stays null.
        options.deviceId = gaId != null ? gaId.replace("-", "") : gaId;
        tripCreateData = new RequestedTripCreateData();
        tripCreateData.requestedTripOptions = options;
        // The form-filled-on note is added only for a new trip, not for an edit.
        if (isCreatingNew() && !editRequest) {
            tripCreateData.requestedTripOptions.formFilledOn = "#Form_filled_on " + formFilledOnUrl;
        }
        User user;
        // Email is chosen in this order: the saved field, then the package's user, then the
        // logged-in user. It stays null if none applies.
        if (email == null) {
            user = ((BaseActivity) getActivity()).getLoggedInUser();
            if (packageInputs != null && packageInputs.user != null) {
                email = packageInputs.user.email;
            } else if (user != null) {
                email = user.email;
            }
        }
        tripCreateData.requestedTripOptions.email = email;
        // Nothing is sent unless the subclass accepts the data. Only then are the three
        // answer-attribute lists cleared from the options before posting.
        if (validateForm(tripCreateData)) {
            tripCreateData.requestedTripOptions.hotelCategoryAnswersAttributes = null;
            tripCreateData.requestedTripOptions.childAgeAnswersAttributes = null;
            tripCreateData.requestedTripOptions.otherAnswersAttrsForLocal = null;
            showSubmitProgress();
            user = ((BaseActivity) getActivity()).getLoggedInUser();
            // As in the retry and login-result paths, the logged-in user's email wins over the
            // form's.
            String email;
            if (user != null)
                email = user.email;
            else
                email = tripCreateData.requestedTripOptions.email;
            createTripRequest = new TripCreateRequest(tripCreateData, email, tripId);
            submitTrip();
            // Analytics follow the send. A new, non-edit trip logs funnel step 3, and a new edit
            // logs step 6. Otherwise Trip Updated fires only when the intent carries a
            // requested_trip. The cast assumes the clicked view is a Button.
            if (isCreatingNew()) {
                if (!editRequest) {
                    trackLeadFunnelForm1(tripCreateData, ((Button) view).getText().toString());
                } else {
                    trackLeadFunnelForm2(tripCreateData, ((Button) view).getText().toString());
                }
            } else {
                String eOriginUri = Autils.buildEventOrigin(getPageName(), "", "", ((Button) view).getText().toString());
                RequestedTrip requestedTrip = (RequestedTrip) Parcels.unwrap(getActivity().getIntent().getParcelableExtra("requested_trip"));
                if (requestedTrip != null) {
                    onTripUpdate(requestedTrip, tripCreateData.requestedTripOptions, eOriginUri, getPageName());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 222 is the login screen. On RESULT_OK, a parked response is reported as a success.
        // Failing that, saved form data is resubmitted, and failing both, a failure is reported.
        if (requestCode == 222) {
            if (resultCode == Activity.RESULT_OK) {
                if (savedTripResponse != null) {
                    onTripCreated(true, savedTripResponse);
                    savedTripResponse = null;
                } else if (tripCreateData != null) {
                    showSubmitProgress();
                    User user = ((BaseActivity) getActivity()).getLoggedInUser();
                    String email = user != null ? user.email : tripCreateData.requestedTripOptions.email;
                    createTripRequest = new TripCreateRequest(tripCreateData, email, tripId);
                    submitTrip();
                } else {
                    onTripCreated(false, null);
                }
            } else if (savedTripResponse == null) {
                onTripCreated(false, savedTripResponse);
                savedTripResponse = null;
            } else {
                onBookingComplete(savedTripResponse.requestedTripId, null);
            }
        }
    }

    /**
     * Event 101 is sent with the trip id only while a BaseActivity instance is active. For a new
     * trip the app returns to HomeActivity on index 2, sub-index 0. Otherwise the host activity
     * finishes.
     */
    protected void onBookingComplete(int tripId, Map<String, Object> segmentProps) {
        if (BaseActivity.getActiveInstance() != null) {
            ((TravellerApplication) getActivity().getApplicationContext()).getEventNotifier().notifyEvent(101, tripId);
        }
        if (isCreatingNew) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.putExtra("show_splash", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selected_index", 2);
            intent.putExtra("sub_index", 0);
            intent.putExtra("isNewAccountCreated", getArguments().getBoolean("isNewAccountCreated", false));
            // The field tripId is used here, not the tripId parameter.
            intent.putExtra("trip_id", this.tripId);
            if (segmentProps != null) {
                intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(segmentProps));
            }
            launchActivity(intent, Autils.buildEventOrigin(getPageName(), "", "", ""));
        } else {
            getActivity().finish();
        }
    }

    protected void showTripError(NewTripCreated tripCreated) {
        // Example: errors ["a", "b"] give "a,b"; a null response gives "Error!".
        String message = tripCreated == null ? "Error!" : UtilFunctions.join(",", tripCreated.errors);
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private String buildDestinationIds() {
        String destinationIds = "";
        // Example: ids 12 and 34 give "12,34". An empty list, or a first id of 0, gives "".
        if (destinations != null && destinations.size() != 0 && destinations.get(0).id != 0) {
            for (int i = 0; i < destinations.size(); i++) {
                destinationIds += destinations.get(i).id;
                if (i < destinations.size() - 1) {
                    destinationIds += ",";
                }
            }
        }
        return destinationIds;
    }

    protected void showErrorSnackbar(ApiError error) {
        final String message = ((BaseActivity) getActivity()).getErrorMessage(error);
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        // The snackbar stays until its retry action is tapped; the action rebuilds the customize
        // request and fetches again.
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String destinationIds = buildDestinationIds();
                customizeRequest = new CustomizeOptionsRequest(destinationIds, fromLocation);
                fetchCustomizeOptions();
                snackbar.dismiss();
            }
        }).show();
    }

    protected abstract void showLoading();

    protected abstract void showSubmitProgress();

    public boolean isCreatingNew() {
        return isCreatingNew;
    }

    public int getTripId() {
        return tripId;
    }

    public RequestedTripCreateData getTripCreateData() {
        return tripCreateData;
    }

    public CustomizeTripOptions getCustomizeOptions() {
        return customizeOptions;
    }

    /**
     * Incoming segmentProps go in first, then form props, then fixed keys, so later entries
     * overwrite earlier ones. The origin and props are also copied onto the activity's result
     * intent.
     */
    private void trackLeadFunnelForm1(RequestedTripCreateData tripCreateData, String nativeEventOrigin) {
        Map<String, Object> props = new HashMap<>();
        if (segmentProps != null) {
            props.putAll(segmentProps);
        }
        props.putAll(tripCreateData.requestedTripOptions.getSegForm1Props());
        String eOriginUri = Autils.buildEventOrigin(getPageName(), null, null, nativeEventOrigin);
        props.put("funnel_step", 3);
        props.put("label", "Form1 Submitted");
        props.put("page_fullname", getPageName());
        props.put("event_origin_uri", eOriginUri);
        // Both analytics flags on the builder are set before the "Lead Funnel" event is tracked.
        MAnalytics.create().setCleverTap(true).setSegment(true).trackEvent("Lead Funnel", props);

        ((BaseActivity) getActivity()).getResultIntent().putExtra("e_origin_uri", eOriginUri);
        ((BaseActivity) getActivity()).getResultIntent().putExtra("ARG_SEGMENT_PROP", Parcels.wrap(props));
    }

    /**
     * Merges props in the same order as form 1. It adds traveler_id and user_id from the stored
     * user when present, and writes nothing to the result intent.
     */
    private void trackLeadFunnelForm2(RequestedTripCreateData tripCreateData, String nativeEventOrigin) {
        Map<String, Object> props = new HashMap<>();
        if (segmentProps != null) {
            props.putAll(segmentProps);
        }
        props.putAll(tripCreateData.requestedTripOptions.getSegForm2Props());
        props.put("funnel_step", 6);
        User user = PrefUtils.getUser(getContext());
        if (user != null) {
            props.put("traveler_id", user.id);
            props.put("user_id", user.id);
        }
        props.put("label", "Form2 Submitted");
        props.put("page_fullname", getPageName());
        props.put("event_origin_uri", Autils.buildEventOrigin(getPageName(), "", "", nativeEventOrigin));
        MAnalytics.create().setCleverTap(true).setSegment(true).trackEvent("Lead Funnel", props);
    }

    // Only tracked through its annotations.
    @EventAttribute(key = "label", value = "User Action:Edit")
    @TrackEvent(name = "Trip Updated", code = 100)
    protected void onTripUpdate(@EventObject RequestedTrip requestedTrip, @EventObject RequestedTripOptions options, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) {
    }
}
