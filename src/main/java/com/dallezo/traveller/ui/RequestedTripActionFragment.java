/*
 * Handles two actions on a requested trip: cancelling it through a CustomDialog and reactivating
 * it through the request manager with a progress dialog, and calls the abstract onActionCompleted
 * after either one succeeds. The trip being acted on lives in requestedTrip, which is saved and
 * restored with instance state. createRequest and onResponse are the CustomDialog.Listener
 * callbacks, and both act only on request code 2, the target request code set on the dialog. The
 * pending reactivate request is kept in reactivateRequest, so onStop can unsubscribe and onStart
 * can send it again.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.CancelRequest;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import org.parceler.Parcels;
import rx.Subscription;
import unnamed.TripRequest;

public abstract class RequestedTripActionFragment extends BaseFragment implements CustomDialog.Listener {

    private RequestedTrip requestedTrip;
    private CustomDialog customDialog;
    private ProgressDialog progressDialog;
    private Subscription requestHandle;
    private TripRequest reactivateRequest;
    /**
     * The same key is passed by reactivateTrip and onStart, so a resent request uses the same
     * cache entry as the first one.
     */
    private String cacheKey = "CACHE_KEY_REACTIVATE_REQ";

    @Override
    public void onStart() {
        super.onStart();

        // reactivateRequest is set in reactivateTrip and cleared by either callback outcome, so a
        // call cut off by onStop is sent again here. This only works within one instance, because
        // reactivateRequest is not put in the saved bundle.
        if (reactivateRequest != null && requestedTrip != null) {
            ReactivateCallback callback =
                    new ReactivateCallback(requestedTrip);
            // 2 * 60 * 1000 gives 120000 milliseconds.
            requestHandle = getRequestManager().execute(reactivateRequest, cacheKey,
                    /* 2 minutes */
                    2 * 60 * 1000, callback);
        }
    }

    @Override
    public void onStop() {
        if (requestHandle != null) {
            // Ends the subscription so no callback reaches the fragment while it is stopped.
            // reactivateRequest keeps its value for onStart.
            requestHandle.unsubscribe();
        }
        super.onStop();
    }

    @Override
    public ApiRequest createRequest(int requestCode, int listItemPosition, int
            selectedItemPosition, int listLength, String otherReason, Bundle args) {
        // Any request code other than 2 returns null.
        TripRequest request = null;
        switch (requestCode) {
            case 2:
                // listItemPosition chooses the top-level reason. For 0, picking the last
                // sub-option (for example selectedItemPosition 2 with listLength 3) stores the
                // typed text as otherReason, and any other sub-option stores it as
                // changedDestinationName. A null text becomes "" in every field.
                CancelRequest cancelRequest = new CancelRequest();

                //get destination details
                if (listItemPosition == 0) {
                    //if user selects other reason then it's the last item in the list
                    if (selectedItemPosition == listLength - 1) {
                        cancelRequest.otherReason = otherReason != null ? otherReason : "";
                    } else {
                        cancelRequest.changedDestinationName = otherReason != null ? otherReason : "";
                    }
                }

                //get quote customization details
                if (listItemPosition == 1) {
                    cancelRequest.quoteCustomization = otherReason != null ? otherReason : "";
                }

                // For position 2, only the last sub-option records text. Other sub-options, and
                // any other listItemPosition, leave the text fields unset.
                if (listItemPosition == 2) {
                    //if user selects other reason then it's the last item in the list
                    if (selectedItemPosition == listLength - 1) {
                        cancelRequest.otherReason = otherReason != null ? otherReason : "";
                    }
                }

                // requestedTrip must already be set by showCancelDialog or restored in onCreate.
                // The same TripRequest constructor is used in reactivateTrip with a null body and
                // false.
                cancelRequest.id = requestedTrip.id;
                User user = ((BaseActivity) getActivity()).getLoggedInUser();
                request = new TripRequest(user.email, requestedTrip.id, cancelRequest, true);
                break;
        }
        return request;
    }

    @Override
    public void onResponse(int requestCode, APIResponse response, Bundle args) {
        switch (requestCode) {
            case 2:
                if (response.success) {
                    TravellerApplication app = (TravellerApplication) getActivity().getApplicationContext();
                    // The local status becomes "Cancelled" before the subclass is notified.
                    // dismissAllowingStateLoss avoids the framework exception if the fragment's
                    // state has already been saved.
                    app.getDataManager().updateTripStatus(requestedTrip.id, "Cancelled");
                    onActionCompleted(requestCode, response, requestedTrip, args);
                    customDialog.dismissAllowingStateLoss();
                } else {
                    // The dialog stays open on failure, so the user can submit again.
                    Snackbar.make(
                            getView(),
                            "Something went wrong. Please try again",
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Called with request code 2 after a cancel and 3 after a reactivation; args is null for
     * reactivation.
     */
    public abstract void onActionCompleted(int requestCode, Object response, RequestedTrip requestedTrip, Bundle args);

    protected void reactivateTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        progressDialog = ProgressDialog.show(getActivity(), "", "Please Wait");
        // Dismissing the progress dialog ends the running request's subscription, including when
        // the callback itself dismisses it.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (requestHandle != null) {
                    requestHandle.unsubscribe();
                }
            }
        });

        User user = ((BaseActivity) getActivity()).getLoggedInUser();
        //generate request and store
        reactivateRequest = new TripRequest(user.email, requestedTrip.id, null, false);
        ReactivateCallback callback =
                new ReactivateCallback(requestedTrip);
        requestHandle = getRequestManager().execute(reactivateRequest, cacheKey,
                /* 2 minutes */
                2 * 60 * 1000, callback);
    }

    protected void showCancelDialog(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        FragmentManager fm = getFragmentManager();
        Bundle args = new Bundle(1);
        args.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
        customDialog = new CustomDialog.Builder(
                getActivity(),
                2130903053,
                getString(R.string.cancelACCardUpdateRequest),
                getString(R.string.keepRequest))
                .setHints(
                        2130903054,
                        2130903055,
                        2130903056)
                .setSubOptions(2130903050, 2130903051, 2130903052)
                .setNegativeButton(getString(R.string.gettingCold))
                .setExtras(args)
                .build();
        // Request code 2 here matches the case in createRequest and onResponse.
        customDialog.setTargetFragment(this, 2);
        customDialog.show(fm, "CustomDialog");

    }



    class ReactivateCallback extends ApiCallback {
        private RequestedTrip trip;

        public ReactivateCallback(RequestedTrip trip) {
            this.trip = trip;
        }

        @Override
        public void onSuccess(Object result) {
            handleResponse((APIResponse) result);
        }

        public void handleResponse(APIResponse response) {
            // On a response, the manager's entry is removed and reactivateRequest is cleared, so
            // onStart will not send the request again.
            getRequestManager().remove(getRequestKey());
            reactivateRequest = null;
            if (response.success) {
                TravellerApplication app = (TravellerApplication) getActivity().getApplicationContext();
                app.getDataManager().notifyTripChanged(101, trip.id);
                onActionCompleted(3, response, trip, null);
            } else {
                Snackbar.make(
                        getView(),
                        "Something went wrong. Please try again",
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
            // Dismissal runs the onDismiss listener, which unsubscribes requestHandle.
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(ApiError error) {
            reactivateRequest = null;
            Snackbar.make(
                    getView(),
                    ((BaseActivity) getActivity()).getErrorMessage(error),
                    Snackbar.LENGTH_SHORT)
                    .show();
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the trip is saved; the dialogs and the pending reactivate request are not.
        outState.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            requestedTrip = (RequestedTrip) Parcels.unwrap(
                    savedInstanceState.getParcelable("requested_trip"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //find the custom dialog fragment
        customDialog = (CustomDialog) getFragmentManager().
                findFragmentByTag("CustomDialog");
    }
}
