package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.FirebaseExpData;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.ResWrapper;
import com.dallezo.traveller.model.slider.RequestedTripPrefs;
import com.dallezo.traveller.model.slider.RequestedUserData;
import com.dallezo.traveller.ui.GridDialog;
import com.dallezo.traveller.ui.ReqDateInputFragment;
import com.dallezo.traveller.ui.slider.ReqSlider1Fragment;
import com.dallezo.traveller.ui.slider.ReqSliderPrefFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.UtilFunctions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.parceler.Parcels;
import rx.Subscription;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.RemoteConfig;
import unnamed.TripCreateRequest;
import unnamed.TripCreateResult;
import unnamed.TripPrefsRequest;

/**
 * The trip request as a row of cards. The first card (ReqSlider1Fragment) asks for destination,
 * dates and contact; each question card of the trip preferences (ReqSliderPrefFragment) follows.
 * The cards fill one RequestedUserData, keyed by a redis key made here; after the last card it is
 * submitted as the trip and the user goes to the trip on the home screen.
 */
public class SliderReqCreationActivity extends BaseRequestCreationActivity
        implements ReqSlider1Fragment.Listener, GridDialog.ItemSelectListener {

    private RequestedUserData userData;
    private RequestedTripPrefs tripPrefs;
    private List<Destination> selectedDestinations = new ArrayList<>();
    private int cardIndex;
    private View progressView;
    private TripCreateRequest tripCreateRequest;
    private Subscription tripCreateHandle;
    private Subscription tripPrefsHandle;
    private TripPrefsRequest tripPrefsRequest;

    private ApiCallback<RequestedTripPrefs> tripPrefsCallback = new ApiCallback<RequestedTripPrefs>() {
        @Override
        protected void onSuccess(RequestedTripPrefs prefs) {
            tripPrefsRequest = null;
            progressView.setVisibility(View.GONE);
            tripPrefs = prefs;
            showNextCard();
        }

        @Override
        protected void onFailure(ApiError error) {
            tripPrefsRequest = null;
            progressView.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content), getErrorMessage(error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCardSubmitted();
                        }
                    }).show();
        }
    };

    private ApiCallback tripCreateCallback = new ApiCallback() {
        @Override
        protected void onSuccess(Object response) {
            tripCreateRequest = null;
            progressView.setVisibility(View.GONE);
            open(userData.segmentProps);
            open(userData.cardData.reqTripOptions,
                    Convert.parseInt(String.valueOf(((ResWrapper<TripCreateResult>) response).data.id)),
                    (RTripInputs) Parcels.unwrap(getIntent().getParcelableExtra("package")));
            Intent intent = new Intent(SliderReqCreationActivity.this, HomeActivity.class);
            intent.putExtra("show_splash", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("selected_index", 2);
            intent.putExtra("sub_index", 0);
            intent.putExtra("trip_id", ((ResWrapper<TripCreateResult>) response).data.id);
            intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(userData.segmentProps));
            launchActivity(intent, Autils.buildEventOriginUri(getPageFullName(), "", "", ""));
            finish();
        }

        @Override
        protected void onFailure(ApiError error) {
            tripCreateRequest = null;
            progressView.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content), getErrorMessage(error), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitTrip();
                        }
                    }).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_req_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressView = findViewById(R.id.progress_layout);

        if (savedInstanceState != null) {
            userData = Parcels.unwrap(savedInstanceState.getParcelable("user_data"));
            tripPrefs = Parcels.unwrap(savedInstanceState.getParcelable("trip_prefs"));
            cardIndex = savedInstanceState.getInt("card_index");
        } else {
            userData = new RequestedUserData();
            userData.redisKey = UUID.randomUUID().toString();
            userData.cardData = new RequestedUserData.CardData();
            userData.cardData.reqTripOptions = new RequestedTripOptions();
            userData.cardData.reqTripOptions.redisKey = userData.redisKey;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, ReqSlider1Fragment.newInstance(), "ReqSlider1Fragment")
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user_data", Parcels.wrap(userData));
        outState.putParcelable("trip_prefs", Parcels.wrap(tripPrefs));
        outState.putInt("card_index", cardIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A submission or card request cut off by onStop is sent again.
        if (tripCreateRequest != null) {
            progressView.setVisibility(View.VISIBLE);
            tripCreateHandle = getApiClient().execute(tripCreateRequest, tripCreateCallback);
        }
        if (tripPrefsRequest != null) {
            progressView.setVisibility(View.VISIBLE);
            tripPrefsHandle = getApiClient().execute(tripPrefsRequest, tripPrefsCallback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (tripCreateHandle != null) {
            tripCreateHandle.unsubscribe();
        }
        if (tripPrefsHandle != null) {
            tripPrefsHandle.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        // Closing the first card's calendar leaves the card where it is.
        Fragment calendar = getSupportFragmentManager().findFragmentByTag("CalendarFragment");
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && (calendar == null || !calendar.isAdded())) {
            cardIndex--;
        }
        super.onBackPressed();
    }

    public RequestedUserData getRequestedUserData() {
        return userData;
    }

    public RequestedUserData getUserData() {
        return userData;
    }

    /**
     * The cards of the flow, the first one included (its entry has no questions); null until the
     * first card is filled in.
     */
    public RequestedTripPrefs getRequestedTripPrefs() {
        return tripPrefs;
    }

    /**
     * The card at cardIndex was filled in and saved: the next question card follows, or after
     * the last one the trip is submitted.
     */
    public void onCardSubmitted() {
        if (cardIndex == 0) {
            // The cards are asked for once the destinations are known: whether the trip is
            // domestic decides what the cab card offers.
            progressView.setVisibility(View.VISIBLE);
            tripPrefsRequest = new TripPrefsRequest(userData.toLoc);
            tripPrefsHandle = getApiClient().execute(tripPrefsRequest, tripPrefsCallback);
        } else {
            showNextCard();
        }
    }

    private void showNextCard() {
        int next = cardIndex + 1;
        if (tripPrefs != null && next < tripPrefs.sliderQues.size()) {
            cardIndex = next;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ReqSliderPrefFragment.trackFormViewed(next), "ReqSliderPrefFragment" + next)
                    .addToBackStack(null)
                    .commit();
        } else {
            submitTrip();
        }
    }

    /**
     * The destinations picked on the first card are kept on the draft as they change.
     */
    public void onDestinationAdded(Destination destination) {
        selectedDestinations.add(destination);
        userData.toLoc = UtilFunctions.joinDestinationNamesComma(selectedDestinations);
    }

    public void onDestinationRemoved(Destination destination) {
        selectedDestinations.remove(destination);
        userData.toLoc = UtilFunctions.joinDestinationNamesComma(selectedDestinations);
    }

    /**
     * The month grid (1) and then the week grid (2) of the first card's date step answer the host.
     */
    @Override
    public void onItemSelected(int requestCode, String selected) {
        Fragment card = getSupportFragmentManager().findFragmentByTag("ReqSlider1Fragment");
        ReqDateInputFragment dates = card == null ? null
                : (ReqDateInputFragment) card.getChildFragmentManager().findFragmentByTag("ReqDateInputFrag");
        if (dates != null) {
            dates.onDatePicked(requestCode, selected);
        }
    }

    private void submitTrip() {
        userData.isSubmit = true;
        tripCreateRequest = new TripCreateRequest(userData);
        progressView.setVisibility(View.VISIBLE);
        tripCreateHandle = getApiClient().execute(tripCreateRequest, tripCreateCallback);
    }

    /**
     * Counts the trip in the lead funnel, one step after the last card that was submitted. Also
     * used when the saved draft is submitted in the background.
     */
    public static void open(Map<String, Object> segmentProps) {
        Map<String, Object> props = new HashMap<>(segmentProps);
        Object step = props.get("funnel_step");
        props.put("funnel_step", (step == null ? 0 : Convert.parseInt(step.toString())) + 1);
        props.put("label", "Trip Added");
        MAnalytics.create().setSegment(true).setCleverTap(true).trackEvent("Lead Funnel", props);
    }

    /**
     * The marketing events of a new trip, with the package it was requested for if any. tripId is
     * 0 when the id is not known.
     */
    public static void open(RequestedTripOptions options, int tripId, RTripInputs packageInputs) {
        Map<String, Object> props = new HashMap<>(7);
        props.put("rtrip_id", tripId + "");
        props.put("from_location", options.fromLoc);
        props.put("to_location", options.toLoc);
        props.put("days", Convert.parseInt(options.tripDays));
        props.put("tripStage", options.tripStage);
        FirebaseExpData cta = FirebaseExpData.withQuoteDefault(
                new Gson().fromJson(RemoteConfig.getInstance().getString("form1_cta_msg_v2"), FirebaseExpData.class));
        props.put("cta", cta.title);
        if (packageInputs != null && !TextUtils.isEmpty(packageInputs.packageName)) {
            props.put("package_ref", packageInputs.packageName);
        }
        MAnalytics.create().setSegment(true).setCleverTap(true).setApsalar(true).setSingular(true).setFacebook(true)
                .trackEvent("Mkt Trip added", props);
        MAnalytics.create().setSegment(true).setFacebook(true).trackEvent("fb_mobile_level_achieved", props);
    }
}
