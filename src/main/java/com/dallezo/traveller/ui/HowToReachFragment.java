/*
 * Shows how to reach a destination by fetching a HowToReach for the destination id and filling
 * airport, bus and railway text from it. The request is built in onCreateView, sent in onStart and
 * unsubscribed in onStop. The result is cached in howToReach, so a later start or a recreated view
 * redraws without fetching again. A 404 or an empty result makes the fragment remove itself and
 * hide its container. Other failures show a retry stub that sends the request again.
 */
package com.dallezo.traveller.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.HowToReach;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.view.TTTextView;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.HowToReachRequest;
import rx.Subscription;

public class HowToReachFragment extends BaseFragment {

    /**
     * Built in onCreateView and set back to null by both callbacks once an answer arrives.
     * Non-null with no howToReach means a fetch still has to be sent or is pending.
     */
    private HowToReachRequest reachRequest;
    /**
     * Subscription for the latest execute call, kept so onStop can cancel it.
     */
    private Subscription requestHandle;
    /**
     * Cached response; when it is non-null, onStart redraws from it instead of fetching.
     */
    private HowToReach howToReach;
    /**
     * Inflated lazily from the retry stub the first time it is needed, then only shown or hidden.
     */
    private View retryView;
    private View contentView;
    private View progressView;
    private String destinationName;
    private int destinationId;

    /**
     * The argument keys here must match the ones read in onCreate.
     */
    public static HowToReachFragment newInstance(int destId, String destinationName) {
        HowToReachFragment fragment = new HowToReachFragment();
        Bundle args = new Bundle();
        args.putInt("destination_id", destId);
        args.putString("destination_name", destinationName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, destinationId stays 0 and destinationName stays null, and the request
        // is then built for id 0.
        if (getArguments() != null) {
            this.destinationId = getArguments().getInt("destination_id");
            this.destinationName = getArguments().getString("destination_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_how_to_reach, container, false);
        contentView = root.findViewById(R.id.root);
        progressView = root.findViewById(R.id.progress_bar);
        // Each new view hierarchy has its own uninflated stub, so the old retry view reference is
        // dropped.
        retryView = null;
        // Rebuilt on every view creation, even when data is cached; onStart then ignores it
        // because howToReach is non-null.
        reachRequest = new HowToReachRequest(destinationId);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // First start: request set, no data, so loading is shown and the fetch is sent. If the
        // fragment stops before the answer, onStop cancels the fetch but leaves reachRequest set,
        // so this branch sends it again. After a success the second branch redraws. After a
        // failure both fields are null, so neither branch runs and the retry view stays.
        if (reachRequest != null && howToReach == null) {
            showLoading(true);
            requestHandle = getRequestManager().execute(reachRequest, reachCallback);
        } else if (howToReach != null) {
            showLoading(false);
            populateViews(getView());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling drops the pending callback, so no view work happens while stopped.
        if (requestHandle != null) {
            requestHandle.unsubscribe();
        }
    }

    private ApiCallback<HowToReach> reachCallback = new ApiCallback<HowToReach>() {
        @Override
        public void onSuccess(HowToReach reachResponse) {
            // Marked finished even when the view is gone, so a retry click can build a fresh
            // request.
            reachRequest = null;
            // If the view was destroyed before the answer arrived, the response is dropped rather
            // than cached.
            if (getView() != null) {
                showLoading(false);
                howToReach = reachResponse;
                populateViews(getView());
            }
        }

        @Override
        public void onFailure(ApiError apiError) {
            reachRequest = null;
            if (getView() != null) {
                // A 404 removes the fragment and hides its parent container.
                // commitAllowingStateLoss lets the removal commit even after the activity state
                // was saved.
                if (NetworkUtils.buildErrorResponse(getActivity(), apiError, true).httpCode == 404) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction().remove(HowToReachFragment.this).commitAllowingStateLoss();
                    ((View) getView().getParent()).setVisibility(View.GONE);
                } else {
                    showLoading(false);
                    showRetryView();
                }
            }
        }
    };

    /**
     * Each of the three sections needs its strings non-null and non-empty; otherwise both its
     * title and description are hidden. Airport and railway codes are not checked and are appended
     * as they are. Example: name "A", city "B", code "C", destination "D" gives "The major Airport
     * in D is A (City: B & Code: C )."
     */
    public void populateViews(View rootView) {
        TTTextView airportTitle = (TTTextView) rootView.findViewById(R.id.txt_airport_title);

        TTTextView airportDes = (TTTextView) rootView.findViewById(R.id.txt_airport_description);

        TTTextView busStationTitle = (TTTextView) rootView
                .findViewById(R.id.txt_bus_station_title);

        TTTextView busStationDes = (TTTextView) rootView
                .findViewById(R.id.txt_bus_station_description);

        TTTextView trainStationTitle = (TTTextView) rootView
                .findViewById(R.id.txt_train_station_title);
        TTTextView trainStationDes = (TTTextView) rootView
                .findViewById(R.id.txt_train_station_description);


        // With no data, the same removal as the 404 path runs.
        if (howToReach != null) {
            if (howToReach.busStationCity == null || howToReach.busStationCity.isEmpty()) {
                busStationDes.setVisibility(View.GONE);
                busStationTitle.setVisibility(View.GONE);
            } else {
                busStationDes.setText("The major bus station in " + destinationName + " is " +
                        howToReach.busStationCity + ".");
            }

            if (howToReach.airportCity == null || howToReach.airportName == null ||
                    howToReach.airportCity.isEmpty() || howToReach.airportName.isEmpty()) {
                airportTitle.setVisibility(View.GONE);
                airportDes.setVisibility(View.GONE);
            } else {
                airportDes.setText("The major Airport in " + destinationName + " is " + howToReach
                        .airportName + " (City: " + howToReach.airportCity + " & Code: " +
                        howToReach.airportCode + " ).");
            }

            if (howToReach.railwayStationCity == null || howToReach.railwayStationName == null ||
                    howToReach.railwayStationCity.isEmpty() || howToReach.railwayStationName
                    .isEmpty()) {
                trainStationTitle.setVisibility(View.GONE);
                trainStationDes.setVisibility(View.GONE);

            } else {
                trainStationDes.setText("The major railways station in " + destinationName +
                        " is " + howToReach.railwayStationName + " (City: " + howToReach
                        .railwayStationCity + " & Code: " + howToReach.railwayStationCode +
                        " ).");
            }
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction().remove(HowToReachFragment.this).commitAllowingStateLoss();
            ((View) getView().getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Progress is GONE, but content is only INVISIBLE while loading, so the content keeps its
     * layout space.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showLoading(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        contentView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The stub can be inflated only once, so later calls just make the existing retry view
     * visible. Content is hidden in both cases.
     */
    private void showRetryView() {
        if (retryView == null) {
            retryView = ((ViewStub) getView().findViewById(R.id.stub_retry)).inflate();

            View retryButton = retryView.findViewById(R.id.btn_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new request is sent only when none is outstanding and no data is cached.
                    // The retry view is hidden on every click. After another failure, reachRequest
                    // is null again, so a further retry works.
                    if (reachRequest == null && howToReach == null) {
                        reachRequest = new HowToReachRequest(destinationId);
                        requestHandle = getRequestManager().execute(reachRequest, reachCallback);
                        showLoading(true);
                    }
                    retryView.setVisibility(View.GONE);
                }
            });
        } else {
            retryView.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.INVISIBLE);
    }
}
