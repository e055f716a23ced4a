/*
 * Drives one card of a multi-card trip-request form and the trip-creation call behind it. A click
 * validates the card's data, held in a shared object owned by the host activity, and records it in
 * preferences before telling the activity the card was submitted. A trip-creation request or a
 * customize-options request kept in a field is sent again in onStart, and onStop cancels both
 * through one subscription group. Creation results pass through tripCreateListener to subclasses
 * via onTripCreateResult, with login and retry dialogs on error. Funnel analytics events are built
 * from the intent's properties plus the card's required properties.
 */
package com.dallezo.traveller.ui.slider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.LoginActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.SliderReqCreationActivity;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.slider.RequestedTripPrefs;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.dallezo.traveller.ui.AlertDialogFragment;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EventParam;
import unnamed.EventAttribute;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.AnalyticsDispatcher;
import unnamed.SessionStore;
import unnamed.CustomizeOptionsRequest;
import unnamed.TripCreateRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.OpenLoginScreenClosure;
import unnamed.UserSignUpClosure;
import unnamed.TripUpdateClosure;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.parceler.Parcels;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses supply validation, progress display, preparation of the customize request and
 * handling of creation results; this base class owns request lifecycles, click handling and funnel
 * tracking.
 */
public abstract class BaseReqSliderFragment extends BaseFragment implements
        View.OnClickListener, AlertDialogFragment.ButtonClickListener {

    protected int tripId;
    protected int cardIndex;
    public RTripInputs tripInputs = null;
    public boolean editRequest = false;
    protected List<Destination> destinations = null;
    protected ArrayList<CustomizeTripOptions.Customization> customizations = null;
    /**
     * Replaced by a fresh group whenever it was unsubscribed, since an unsubscribed group would
     * cancel anything added to it at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Non-null means a trip creation is wanted: onStart resends it, and a success or error clears
     * it.
     */
    private TripCreateRequest tripCreateRequest;
    /**
     * Kept from the last errored creation so the positive button of the retry dialog can send it
     * again.
     */
    private TripCreateRequest failedTripCreateRequest;
    protected String email;
    /**
     * Holds a creation result for an existing user who was sent to log in; it is only assigned
     * here.
     */
    private NewTripCreated pendingTrip;
    private boolean newAccountCreated;
    protected boolean creatingNew;
    private Button submitButton;
    /**
     * Properties unwrapped from the launching intent and merged first into every funnel event, so
     * card-specific keys put later override them.
     */
    private Map<String, Object> segmentProps;
    private String fromLoc;
    private CustomizeOptionsRequest customizeRequest;
    /**
     * Appended to the form-filled-on tag only when a new trip is being created and the form is not
     * an edit.
     */
    private String formFilledOnUrl;

    /**
     * Receives results of the cached trip-creation call started by submitTripCreate.
     */
    private ApiCallback<NewTripCreated> tripCreateListener = new ApiCallback<NewTripCreated>() {
        @Override
        public void onSuccess(final NewTripCreated result) {
            handleTripCreated(result);
        }

        // Moves the active request into failedTripCreateRequest and reports failure first. On HTTP
        // 401 it shows a toast and opens login; any other error shows a dialog with id
        // "retryDialog", which onButtonClicked answers.
        @Override
        public void onError(ApiError e) {
            failedTripCreateRequest = tripCreateRequest;
            tripCreateRequest = null;
            onTripCreateResult(false, null);
            APIResponse apiResponse = NetworkUtils.buildErrorResponse(getContext(), e, false);
            if (apiResponse.httpCode == 401) {
                Toast.makeText(getContext().getApplicationContext(), apiResponse.error, Toast.LENGTH_SHORT).show();
                openLoginScreen(Autils.getEventOriginUri(BaseReqSliderFragment.this.getPageName(), "", "", ""), BaseReqSliderFragment.this.getPageName());
            } else {
                Bundle args = new Bundle();
                args.putString("arg_id", "retryDialog");
                args.putString("arg_title", getString(R.string.title_connectivity_problem));
                args.putString("arg_message", apiResponse.error);
                args.putString("arg_positive_button", getString(R.string.retry));
                args.putString("arg_negative_button", getString(R.string.button_cancel));

                AlertDialogFragment f = AlertDialogFragment.newInstance(args);
                showDialog(f, "retryDialog");
            }
        }

        // Drops the finished request from the request manager by its cache key before looking at
        // the result, so onStart will not resend it.
        void handleTripCreated(final NewTripCreated result) {
            if(tripCreateRequest != null) {
                getRequestManager().removeRequest(tripCreateRequest.getCacheKey());
                tripCreateRequest = null;
            }
            // A null result and an unsuccessful one are both reported as failure, with the result
            // object passed through as is.
            if (result == null || !result.success) {
                onTripCreateResult(false, result);
            } else {
                // In edit mode the existing tripId is kept; otherwise it takes the id of the newly
                // created trip.
                if(!editRequest) {
                    tripId = result.requestedTripId;
                }
                // A returned user together with an active session counts as an automatic sign-up:
                // the user is saved with login source "AutoSignUp", the flag is written into the
                // fragment arguments, and sign-up analytics fire before success is reported.
                if (result.success && result.user != null && SessionStore.getInstance().getSession() != null) {
                    //reset login source to AutoSignUp
                    result.user.loginSource = "AutoSignUp";
                    newAccountCreated = true;
                    getArguments().putBoolean("isNewAccountCreated", newAccountCreated);
                    ((BaseActivity) BaseReqSliderFragment.this.getActivity()).saveUser(result.user);
                    BaseReqSliderFragment.this.onUserSignUp(Autils.getEventOriginUri(BaseReqSliderFragment.this.getPageName(), "", "", ""), BaseReqSliderFragment.this.getPageName(), "SOURCE_EMAIL");
                    onTripCreateResult(true, result);
                } else if (((BaseActivity) getActivity()).getLoggedInUser() != null) {
                    onTripCreateResult(true, result);
                } else {
                    // With no session and no logged-in user, only a result for an existing user
                    // leads anywhere, to the login screen; a new user in this branch triggers no
                    // result callback.
                    if (!result.newUser) {
                        // existing user, suggest login, remember pending trip for login
                        pendingTrip = result;
                        openLoginScreen(Autils.getEventOriginUri(BaseReqSliderFragment.this.getPageName(), "", "", ""), BaseReqSliderFragment.this.getPageName());
                    }
                }
            }
        }
    };

    // Join point metadata handed to the analytics aspect
    private static JoinPoint.StaticPart openLoginScreenPart;
    /**
     * Static join point descriptions for the three tracked methods, passed with each call to the
     * analytics dispatcher.
     */
    private static JoinPoint.StaticPart userSignUpPart;
    private static JoinPoint.StaticPart tripUpdatePart;

    static {
        // Runs at class load, so the join point descriptions exist before any tracked method can
        // run.
        initJoinPoints();
    }

    /**
     * Gate in onClick: nothing is saved or submitted unless this returns true.
     */
    protected abstract boolean validateData(RequestedUserData userData);

    /**
     * Called with false on failure, cancel or an unsuccessful result, and with true once the trip
     * exists and a user is known.
     */
    protected abstract void onTripCreateResult(boolean success, NewTripCreated result);

    /**
     * Called just before customizeRequest is executed, so subclasses can adjust it first.
     */
    protected abstract void prepareCustomizeRequest();

    /**
     * Hands this call to the analytics dispatcher as a closure holding the fragment, both
     * arguments and a join point; any throwable is rethrown unchecked.
     */
    @TrackEvent(name = "Login Form Clicked")
    private void openLoginScreen(@EventParam(name = "event_origin_uri") String eventOriginUri,
                                 @EventParam(name = "page_fullname") String pageName) {
        try {
            AnalyticsDispatcher.aspectOf().track(new OpenLoginScreenClosure(new Object[]{this, eventOriginUri, pageName, Factory.makeJP(openLoginScreenPart, this, this, eventOriginUri, pageName)}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Each description gives kind, modifier code, method name, declaring type, parameter types and
     * names, and return type, and each must match the signature of the method it describes.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BaseReqSliderFragment.java", BaseReqSliderFragment.class);
        openLoginScreenPart = factory.makeSJP("method-execution", factory.makeMethodSig("2", "openLoginScreen", "com.dallezo.traveller.ui.slider.BaseReqSliderFragment", "java.lang.String:java.lang.String", "eventOrigin:pageName", "", "void"), 128);
        userSignUpPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onUserSignUp", "com.dallezo.traveller.ui.slider.BaseReqSliderFragment", "java.lang.String:java.lang.String:java.lang.String", "origin:screenName:loginSource", "", "void"), 136);
        tripUpdatePart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onTripUpdate", "com.dallezo.traveller.ui.slider.BaseReqSliderFragment", "com.dallezo.traveller.model.RequestedTrip:com.dallezo.traveller.model.RequestedTripOptions:java.lang.String:java.lang.String", "requestedTrip:trip:eventOriginUri:pageName", "", "void"), 593);
    }

    /**
     * Starts the login activity for result with request code 222 and "launch_home" set to false,
     * forwarding the origin URI; the join point argument is not read.
     */
    public static final void launchLoginActivity(BaseReqSliderFragment baseReqSliderFragment, String eventOriginUri, String pageName, JoinPoint joinPoint) {
        Intent loginIntent = new Intent(baseReqSliderFragment.getContext(), LoginActivity.class);
        loginIntent.putExtra("launch_home", false);
        baseReqSliderFragment.launchActivityForResult(loginIntent, 222, eventOriginUri);
    }

    /**
     * Same dispatch pattern as openLoginScreen, with three tracked parameters including the
     * sign-up source.
     */
    @TrackEvent(name = "Signed Up")
    protected void onUserSignUp(@EventParam(name = "event_origin_uri") String origin, @EventParam(name = "page_fullname") String pageName, @EventParam(name = "signup_source") String loginSource) {
        try {
            AnalyticsDispatcher.aspectOf().track(new UserSignUpClosure(new Object[]{this, origin, pageName, loginSource, Factory.makeJP(userSignUpPart, this, this, new Object[]{origin, pageName, loginSource})}).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Empty static body taking the fragment, the same three arguments and a join point; calling it
     * has no effect.
     */
    public static final void onUserSignUpBody(BaseReqSliderFragment baseReqSliderFragment, String origin, String pageName, String loginSource, JoinPoint joinPoint) {
    }

    /**
     * Positive on "retryDialog" shows progress and restores the failed request before resending
     * it; negative on any dialog reports failure. Always returns false.
     */
    @Override
    public boolean onButtonClicked(String id, Bundle data, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if ("retryDialog".equals(id)) {
                showProgress();
                ((BaseActivity) getActivity()).getLoggedInUser();
                tripCreateRequest = failedTripCreateRequest;
                submitTripCreate();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE)
            onTripCreateResult(false, null);
        return false;
    }

    /**
     * Sends the creation request through the request manager's cached path under its cache key,
     * after giving the same key to the listener.
     */
    private void submitTripCreate() {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        tripCreateListener.setCacheKey(tripCreateRequest.getCacheKey());
        subscriptions.add(getRequestManager().executeCached(tripCreateRequest,
                tripCreateRequest.getCacheKey(),
                0L,
                tripCreateListener));
    }

    /**
     * prepareCustomizeRequest must run before execute because subclasses may alter
     * customizeRequest there.
     */
    private void submitCustomizeRequest() {
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        prepareCustomizeRequest();
        subscriptions.add(getRequestManager().execute(customizeRequest, customizeListener));

    }

    /**
     * Reads state from the arguments first and from the activity's intent otherwise, so the
     * activity must already carry the expected extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Intent intent = getActivity().getIntent();

        // An id in the arguments wins; otherwise the intent extra is used, with -1 when it is
        // absent.
        tripId = (bundle != null && bundle.containsKey("trip_id")) ? bundle.getInt("trip_id") : intent.getIntExtra("trip_id", -1);
        customizations = Parcels.unwrap(intent.getParcelableExtra("arg_other_pref"));
        tripInputs = Parcels.unwrap(intent.getParcelableExtra("package"));
        editRequest = intent.getBooleanExtra("is_edit_request", false);
        creatingNew = intent.getBooleanExtra("is_creating_new", false);
        fromLoc = intent.getStringExtra("arg_from_loc");
        formFilledOnUrl = intent.getStringExtra("arg_form_filledon_url");
        segmentProps = Parcels.unwrap(intent.getParcelableExtra("ARG_SEGMENT_PROP"));

        // A trip input without a currency gets "rupee" as its default.
        if (tripInputs != null && tripInputs.currency == null) {
            tripInputs.currency = "rupee";
        }

        // Destinations follow the same precedence as tripId: the arguments first, then the intent.
        if (bundle.containsKey("arg_destination")) {
            this.destinations = Parcels.unwrap(bundle.getParcelable("arg_destination"));
        } else {
            this.destinations = Parcels.unwrap(
                    getActivity().getIntent().getParcelableExtra("arg_destination"));
        }

        // Only the email survives recreation; onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString("arg_email");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain R.id.button_request; setButtonText depends on this field being
        // set here.
        submitButton = (Button) view.findViewById(R.id.button_request);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a form-view funnel event each time the fragment resumes, not only the first time.
        trackFormViewed(cardIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("arg_email", email);
    }


    /**
     * Valid only after onViewCreated has assigned submitButton.
     */
    protected void setButtonText(String buttonText) {
        submitButton.setText(buttonText);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests still pending when the fragment was stopped are sent again here, because onStop
        // cancelled their subscriptions.
        if (tripCreateRequest != null) {
            showProgress();
            submitTripCreate();
        }

        if (customizeRequest != null) {
            submitCustomizeRequest();
        }
    }

    @Override
    public void onStop() {
        // Cancels both in-flight calls; their request fields stay set, so onStart can resend them.
        subscriptions.unsubscribe();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void showProgress();

    /**
     * Hides the keyboard from whichever view has focus, then completes and validates the shared
     * request data.
     */
    @Override
    public void onClick(View v) {
        View view = getView().findFocus();
        if (view != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The object comes from the host activity, so changes made here are shared with the other
        // cards.
        final RequestedUserData rqData = getRequestedUserData();
        // Only a ReqSlider1Fragment adds referrer, device id, slider attributes, the
        // form-filled-on tag and the email.
        if (this instanceof ReqSlider1Fragment) {
            // code to add referer (singular id)
            SharedPreferences sharedPrefs = getActivity().getApplicationContext().getSharedPreferences("singular_csi_" + getActivity().getPackageName(), Context.MODE_PRIVATE);
            String referer = sharedPrefs.getString("referrer", null);
            String deviceId = UtilFunctions.getDeviceId();

            rqData.cardData.reqTripOptions.referer = referer;
            // Dashes are stripped, so an id such as "ab-12" is sent as "ab12"; a null id stays
            // null.
            rqData.cardData.reqTripOptions.deviceId = deviceId != null ? deviceId.replace("-", "") : deviceId;
            rqData.cardData.reqTripOptions.setSliderAttr();
            if (isCreatingNew() && !editRequest)
                rqData.cardData.reqTripOptions.formFilledOn = "#Form_filled_on " + formFilledOnUrl;
            // The email is resolved once per fragment: saved state first, then the trip input's
            // user, then the logged-in user.
            if (email == null) {
                User currentUser = ((BaseActivity) getActivity()).getLoggedInUser();
                if (tripInputs != null && tripInputs.user != null)
                    this.email = tripInputs.user.email;
                else if (currentUser != null)
                    this.email = currentUser.email;
            }
            rqData.cardData.reqTripOptions.email = email;
        }

        final int cardNum = cardIndex;
        // Card numbers are 1-based, so cardIndex 0 is sent as "1".
        rqData.cardNumber = String.valueOf(cardNum + 1);
        if (validateData(rqData)) {
            showProgress();
            rqData.fromLoc = rqData.cardData.reqTripOptions.fromLoc;
            rqData.toLoc = rqData.cardData.reqTripOptions.toLoc;
            // The submit event is built from the button's label, and its properties are merged
            // into the shared data so they are saved with it.
            Map<String, Object> segmentProps = trackFormSubmitted(cardIndex, ((Button) v).getText().toString());
            rqData.segmentProps.putAll(segmentProps);

            long time = System.currentTimeMillis();
            // If the last saved data is under 30 minutes old and has a different redis key, that
            // earlier trip is logged as discarded before being overwritten.
            if (DateTimeUtils.minutesBetween(PrefUtils.getSliderDataTime(getContext()), time) < 30) {
                RequestedUserData slrData = PrefUtils.getSliderData(getContext());
                if (!slrData.redisKey.equals(rqData.redisKey)) {
                    trackTripDiscarded(slrData.segmentProps);
                }
            }
            // Data and time are saved together so the next submit can run the 30-minute comparison
            // above.
            PrefUtils.saveSliderData(getContext(), rqData);
            PrefUtils.saveSliderDataTime(getContext(), time);
            ((SliderReqCreationActivity) getActivity()).onCardSubmitted();
        }
    }

    public RequestedUserData getRequestedUserData() {
        return ((SliderReqCreationActivity) getActivity()).getRequestedUserData();
    }

    /**
     * Joins the destination ids with commas, e.g. ids 12 and 7 give "12,7"; an empty list, or a
     * first id of 0, gives "".
     */
    private String getDestinationIds() {
        String ids = "";
        // Only the first destination's id is checked against 0 before all ids are joined.
        if (destinations != null && destinations.size() != 0 && destinations.get(0).id != 0) {
            for (int i = 0; i < destinations.size(); i++) {
                ids += destinations.get(i).id;
                if (i < destinations.size() - 1)
                    ids += ",";
            }
        }
        return ids;
    }

    /**
     * Shows an indefinite snackbar whose retry builds a new customize request from the destination
     * ids and fromLoc, sends it, then dismisses itself.
     */
    protected void showError(ApiError error) {
        BaseActivity activity = ((BaseActivity) getActivity());
        String errorMessage = activity.getErrorMessage(error);
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids = getDestinationIds();
                customizeRequest = new CustomizeOptionsRequest(ids, fromLoc);
                submitCustomizeRequest();
                snackbar.dismiss();
            }
        }).show();
    }

    public boolean isCreatingNew() {
        return creatingNew;
    }

    /**
     * Both outcomes clear customizeRequest, so onStart will not resend a finished request.
     */
    private ApiCallback<CustomizeTripOptions> customizeListener = new ApiCallback<CustomizeTripOptions>() {
        @Override
        public void onSuccess(CustomizeTripOptions result) {
            handleCustomizeSuccess(result);
        }

        @Override
        public void onError(ApiError e) {
            customizeRequest = null;
            showError(e);
        }

        void handleCustomizeSuccess(CustomizeTripOptions result) {
            customizeRequest = null;
        }
    };

    /**
     * Funnel step is 2 for card 0 and cardIndex*2+3 otherwise, e.g. card 1 gives 5 and card 2
     * gives 7; the label is 1-based, e.g. "Form2 Viewed".
     */
    private void trackFormViewed(int cardIndex) {
        Map<String, Object> prop = new HashMap<>();
        if (segmentProps != null)
            prop.putAll(segmentProps);
        prop.putAll(getRequestedUserData().cardData.reqTripOptions.getRequiredProps());
        // Card 0 is special-cased so its view step of 2 falls just before the interaction step 3.
        prop.put("funnel_step", cardIndex == 0 ? cardIndex + 2 : cardIndex * 2 + 3);
        prop.put("label", String.format("Form%d Viewed", cardIndex + 1));
        RequestedTripPrefs requestedTripPrefs = ((SliderReqCreationActivity) getActivity()).getRequestedTripPrefs();
        if (requestedTripPrefs != null) {
            prop.put("num_forms", requestedTripPrefs.sliderQues.size());
        }
        prop.put("page_fullname", getPageName());
        MAnalytics.create().setSegment(true).setCleverTap(true)
                .trackEvent("Lead Funnel", prop);
    }

    /**
     * Always logs step 3 with the label "Form1 Interacted", whichever card calls it.
     */
    protected void trackFormInteracted() {
        Map<String, Object> prop = new HashMap<>();
        if (segmentProps != null)
            prop.putAll(segmentProps);
        prop.putAll(getRequestedUserData().cardData.reqTripOptions.getRequiredProps());
        prop.put("funnel_step", 3);
        prop.put("label", "Form1 Interacted");
        RequestedTripPrefs requestedTripPrefs = ((SliderReqCreationActivity) getActivity()).getRequestedTripPrefs();
        if (requestedTripPrefs != null) {
            prop.put("num_forms", requestedTripPrefs.sliderQues.size());
        }
        prop.put("page_fullname", getPageName());
        MAnalytics.create().setSegment(true).setCleverTap(true)
                .trackEvent("Lead Funnel", prop);
    }

    /**
     * Step is cardIndex*2+4, e.g. card 0 gives 4 and card 1 gives 6; the origin URI is built from
     * the page name and the button text.
     */
    private Map<String, Object> trackFormSubmitted(int cardIndex, String buttonText) {
        Map<String, Object> prop = new HashMap<>();
        if (segmentProps != null)
            prop.putAll(segmentProps);
        prop.putAll(getRequestedUserData().cardData.reqTripOptions.getRequiredProps());
        String eventOriginUri = Autils.getEventOriginUri(getPageName(), null, null, buttonText);
        prop.put("funnel_step", cardIndex * 2 + 4);
        prop.put("label", String.format("Form%d Submitted", cardIndex + 1));
        RequestedTripPrefs requestedTripPrefs = ((SliderReqCreationActivity) getActivity()).getRequestedTripPrefs();
        if (requestedTripPrefs != null) {
            prop.put("num_forms", requestedTripPrefs.sliderQues.size());
        }
        prop.put("page_fullname", getPageName());
        prop.put("event_origin_uri", eventOriginUri);
        // After tracking, the origin URI and the full property map are also put into the
        // activity's result intent.
        MAnalytics.create().setSegment(true).setCleverTap(true)
                .trackEvent("Lead Funnel", prop);
        ((BaseActivity) getActivity()).getResultIntent().putExtra("e_origin_uri", eventOriginUri);
        ((BaseActivity) getActivity()).getResultIntent().putExtra("ARG_SEGMENT_PROP", Parcels.wrap(prop));
        return prop;
    }

    /**
     * Changes the stored properties in place: the label becomes "Trip Discarded" and the stored
     * step goes up by one, e.g. 4 becomes 5.
     */
    private void trackTripDiscarded(Map<String, Object> segmentProp) {
        segmentProp.put("label", "Trip Discarded");
        // The stored step is read back through toString, so it may be held as a number or as text.
        segmentProp.put("funnel_step", Convert.parseInt(segmentProp.get("funnel_step").toString()) + 1);
        MAnalytics.create().setSegment(true).setCleverTap(true)
                .trackEvent("Lead Funnel", segmentProp);
    }


    /**
     * Same dispatch pattern as onUserSignUp, with the requested trip and its options as event
     * objects; any throwable is declared, not rethrown unchecked.
     */
    @TrackEvent(name = "Trip Updated", priority = 100)
    @EventAttribute(key = "label", value = "User Action:Edit")
    protected void onTripUpdate(@EventObject RequestedTrip requestedTrip, @EventObject RequestedTripOptions trip, @EventParam(name = "event_origin_uri") String eventOriginUri, @EventParam(name = "page_fullname") String pageName) throws Throwable {
        AnalyticsDispatcher.aspectOf().track(new TripUpdateClosure(new Object[]{this, requestedTrip, trip, eventOriginUri, pageName, Factory.makeJP(tripUpdatePart, this, this, new Object[]{requestedTrip, trip, eventOriginUri, pageName})}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Empty static body with the fragment, the four tracked arguments and a join point; calling it
     * has no effect.
     */
    public static final void onTripUpdateBody(BaseReqSliderFragment baseReqSliderFragment, RequestedTrip requestedTrip, RequestedTripOptions trip, String eventOriginUri, String pageName, JoinPoint joinPoint) {
    }

    /**
     * Sends an "Error" event with label, message, origin, page and category, with the second
     * analytics channel switched off.
     */
    public static void trackTripCreateFailed(String eventOriginUri, String pageName, String errorMsg, String errorName) {
        HashMap<String, Object> data = new HashMap<>(5);
        data.put("label", "Trip Create Failed");
        data.put("error_msg", errorMsg);
        data.put("event_origin_uri", eventOriginUri);
        data.put("page_fullname", pageName);
        data.put("error_category", errorName);
        MAnalytics.create().setSegment(true).setCleverTap(false).trackEvent("Error", data);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so any throwable, checked or not, escapes without being
        // declared; callers write "throw sneakyThrow(...)" only to satisfy the compiler, since
        // this never returns.
        throw (T) thrown;
    }
}
