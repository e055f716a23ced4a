/*
 * Second page of a two-step agent review. It takes the TripFeedback filled by the first page plus
 * a trip id, collects quality, timeliness and payment star ratings and a recommendation choice,
 * and submits everything as an AgentFeedbackRequest. Ratings update a text label as they change,
 * and validateForm gates submission. The request is kept in pendingRequest while a progress dialog
 * shows; onStop drops the subscription and onStart executes the pending request again. The
 * response callback closes the dialog, whose dismiss listener clears pendingRequest, and finishes
 * the activity on a successful response.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.TripFeedback;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.view.TTTextView;

import unnamed.AgentFeedbackRequest;
import unnamed.ApiRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import org.parceler.Parcels;
import rx.Subscription;

public class AgentReviewForm2 extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the "trip_id" argument, and -1 when that argument is absent. It is used in the
     * request and in the request key "<tripId>_agent".
     */
    private int tripId;

    /**
     * Feedback carried over from the first page; onClick fills in this page's four fields on the
     * same object before it is sent.
     */
    private TripFeedback feedback;

    /**
     * Packs the feedback (via Parceler) and the trip id into the arguments, so they survive
     * fragment recreation and are read back in onCreate.
     */
    public static AgentReviewForm2 newInstance(TripFeedback feedback, int tripId) {
        AgentReviewForm2 fragment = new AgentReviewForm2();
        Bundle args = new Bundle();
        args.putParcelable("feedback", Parcels.wrap(feedback));
        args.putInt("trip_id", tripId);
        fragment.setArguments(args);
        return fragment;
    }

    public AgentReviewForm2() {
    }

    /**
     * Subscription of the running request; it is replaced on each execute and unsubscribed in
     * onStop.
     */
    private Subscription disposable;
    /**
     * Non-null while a submission is outstanding, so onStart re-executes it. Success, dialog
     * dismissal or cancel set it back to null.
     */
    private ApiRequest pendingRequest;

    private ProgressDialog progressDialog;

    private RatingBar qualityRating;
    private TTTextView qualityLabel;

    private RatingBar timeRating;
    private TTTextView timeLabel;

    private RatingBar paymentRating;
    private TTTextView paymentLabel;

    /**
     * Recommendation bucket 1 to 4 from the radio group, or 5 for any other checked id. 0 means
     * nothing has been chosen and fails validation.
     */
    public int selectedRecommend = 0;

    public RadioGroup recommendGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tripId = getArguments().getInt("trip_id", -1);
            feedback = (TripFeedback) Parcels.unwrap(getArguments().getParcelable("feedback"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agent_review2, container, false);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.submit_btn).setOnClickListener(this);

        initRatingBars(view);
        recommendGroup = (RadioGroup) view.findViewById(R.id.recommendGroup);

        // Maps the checked radio button to a bucket number, e.g. radio_rec_46 gives 2.
        recommendGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is the RadioButton selected
                        if (checkedId == R.id.radio_rec_13) {
                            selectedRecommend = 1;
                        } else if (checkedId == R.id.radio_rec_46) {
                            selectedRecommend = 2;
                        } else if (checkedId == R.id.radio_rec_79) {
                            selectedRecommend = 3;
                        } else if (checkedId == R.id.radio_rec_910) {
                            selectedRecommend = 4;
                        } else {
                            // Any id not matched above, including -1 when the group is cleared,
                            // lands here and yields 5.
                            selectedRecommend = 5;
                        }
                    }
                });
        return view;
    }

    private String ratingText(int rating) {
        final String[] ratingLabels = getResources().getStringArray(R.array.rating_labels);
        // Ratings map to labels by position, so rating 1 gives the first label. Zero, negative or
        // past-the-end ratings give an empty label; with five labels, rating 5 reads index 4 and
        // rating 6 gives "".
        if (rating <= 0 || rating - 1 >= ratingLabels.length) {
            return "";
        } else {
            return ratingLabels[rating - 1];
        }
    }

    private void initRatingBars(View view) {
        qualityRating = (RatingBar) view.findViewById(R.id.quality_rating);
        qualityLabel = (TTTextView) view.findViewById(R.id.quality_rating_label);
        // Each listener turns the float rating into a whole number. The inner cast truncates and
        // the outer cast drops the added 0.5 again, so 3.5 stars gives 3 and 0.5 gives 0, which is
        // an empty label.
        qualityRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                qualityLabel.setText(label);
            }
        });

        timeRating = (RatingBar) view.findViewById(R.id.timeliness_rating);
        timeLabel = (TTTextView) view.findViewById(R.id.timeliness_rating_label);
        timeRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                timeLabel.setText(label);
            }
        });

        paymentRating = (RatingBar) view.findViewById(R.id.payment_rating);
        paymentLabel = (TTTextView) view.findViewById(R.id.payment_rating_label);
        paymentRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                paymentLabel.setText(label);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("AgentReview2");
    }

    private String getReviewKey() {
        return tripId + "_agent";
    }

    @Override
    public void onStart() {
        super.onStart();
        // A submission still in flight when the fragment stopped is executed again, with the
        // callback's own request key and the same 120000L argument, so its result reaches this
        // fragment.
        if (pendingRequest != null) {
            disposable = getRequestManager().execute(pendingRequest, responseCallback.getRequestKey(), 120000L, responseCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the subscription is dropped; pendingRequest is kept so onStart can pick the request
        // up again.
        if (disposable != null) {
            disposable.unsubscribe();
        }
    }

    /**
     * All four checks run even after one fails, each showing its own Snackbar. Stars are
     * truncated, so anything below one full star counts as missing.
     */
    public boolean validateForm() {
        boolean success = true;
        int quality = (int) qualityRating.getRating();
        if (quality < 1) {
            Snackbar.make(getView(), R.string.wrong_quality, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        int timeLiness = (int) timeRating.getRating();
        if (timeLiness < 1) {
            Snackbar.make(getView(), R.string.wrong_timeliness, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        int payment = (int) paymentRating.getRating();
        if (payment < 1) {
            Snackbar.make(getView(), R.string.payment_err_txt, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        if (this.selectedRecommend < 1) {
            Snackbar.make(getView(), R.string.wrong_recommend, Snackbar.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        // Close removes this fragment and pops the back stack, returning to the entry below it.
        if (v.getId() == R.id.close_btn) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            manager.beginTransaction().remove(this).commit();
            manager.popBackStack();
        } else if (v.getId() == R.id.submit_btn) {
            // Without a logged-in user nothing is validated or sent; the session-expiry login flow
            // starts instead.
            User user = ((BaseActivity)getActivity()).getLoggedInUser();
            if(user == null){
                ((BaseActivity)getActivity()).launchLoginOnSessionExpire();
                return;
            }
            if (validateForm()) {
                // Ratings are stored as whole-number strings, e.g. 4.5 stars becomes "4".
                int quality = (int) qualityRating.getRating();
                feedback.quotesQuality = Integer.toString(quality);

                int timeLiness = (int) timeRating.getRating();
                feedback.quotesTime = Integer.toString(timeLiness);

                int payment = (int) paymentRating.getRating();
                feedback.paymentProcess = Integer.toString(payment);

                feedback.ttRecommend = Integer.toString(selectedRecommend);

                // An older dialog is dismissed first. Its dismiss listener nulls pendingRequest,
                // which is why this must happen before the new request is assigned below.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The dialog is indeterminate and cancelable, so the user can back out of the
                // wait.
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.submitting_trip_feedback), "Please wait...", true, true);
                // Dismissal and cancel both clear pendingRequest, so a later onStart does not
                // resend it. The callbacks' own dismiss() calls also pass through here.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogUtils.debug("AgentReview", "Request cancelled");
                        pendingRequest = null;
                    }
                });
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtils.debug("AgentReview", "Request cancelled");
                        pendingRequest = null;
                    }
                });

                // The request runs under the key "<tripId>_agent", e.g. "42_agent" for trip 42.
                pendingRequest = new AgentFeedbackRequest(user.email, tripId, feedback);
                disposable = getRequestManager().execute(pendingRequest, getReviewKey(), 120000L, responseCallback);
            }
        }
    }


    /**
     * Shared by the first execution in onClick and by re-execution in onStart.
     */
    private ApiCallback<APIResponse> responseCallback = new ApiCallback<APIResponse>() {
        @Override
        protected void onSuccess(APIResponse response) {
            // A response arriving after the view is gone is not processed, since there is no UI
            // left to update.
            if (getView() != null) {
                // The finished request is removed from the request manager under the callback's
                // key.
                getRequestManager().removeRequest(getRequestKey());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On a failed response the form stays open and shows the server's error text. On
                // success a toast is shown and the whole activity closes.
                if (response.success) {
                    Toast.makeText(getActivity(), R.string.feedback_success, Toast.LENGTH_LONG).show();
                    getActivity().finish();
                } else {
                    Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG).show();
                }
                // Reset so that a later onStart does not send the same feedback again.
                pendingRequest = null;
            }
        }

        @Override
        protected void onError(ApiError error) {
            error.printStackTrace();
            // The stack trace is printed even without a view; the UI steps below need the view.
            if (getView() != null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // NetworkUtils turns the ApiError into an APIResponse. Its error text is shown,
                // and an httpCode of 401 starts the login flow for an expired session.
                APIResponse response = NetworkUtils.buildErrorResponse(getContext(), error, false);
                Snackbar.make(getView(), response.error, Snackbar.LENGTH_SHORT).show();
                //if session expires then launch login
                if(response.httpCode == 401){
                    ((BaseActivity)getActivity()).launchLoginOnSessionExpire();
                }
            }
        }
    };
}
