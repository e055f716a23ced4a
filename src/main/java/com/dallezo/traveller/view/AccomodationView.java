/*
 * Shows a TripAdvisor rating bar, icon and review text based on the object tagged on the view.
 * loadTripAdvisorData either uses data already held by that object or, when its rating is -1 and
 * it has a nonzero id, requests the data through ApiClient. It keeps the Subscription so that a
 * new load or detaching from the window cancels a pending request. showAdvisorData handles every
 * outcome, including failures, and writes the result back onto the tagged object.
 */
package com.dallezo.traveller.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.TripAdvisorData;

import unnamed.TripAdvisorRated;
import unnamed.AdvisorRequest;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import rx.Subscription;

/**
 * Shows the TripAdvisor rating and review for the TripAdvisorRated stored as this view's tag under
 * R.id.advisor_interface.
 */
public class AccomodationView extends RelativeLayout {

    private ImageView advisorIcon;

    private RatingBar ratingBar;

    private TextView reviewText;

    /**
     * Holds the active API request. It is unsubscribed before each new load and on detach, so a
     * late reply for earlier data cannot overwrite the view.
     */
    private Subscription advisorRequest;


    public AccomodationView(Context context) {
        super(context);
    }

    public AccomodationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccomodationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // advisorIcon and ratingBar are used without null checks, so the layout must contain both.
        // reviewText is checked for null at each use, so the review view is optional.
        advisorIcon = (ImageView) findViewById(R.id.advisorIcon);
        reviewText = (TextView) findViewById(R.id.view_resort_trip_advisor_review_text);
        ratingBar = (RatingBar) findViewById(R.id.hotelRatingBar);
    }


    @Override
    protected void onDetachedFromWindow() {
        if (advisorRequest != null) {
            advisorRequest.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The tagged object must be set under R.id.advisor_interface before calling; with no tag every
     * part is hidden.
     */
    public void loadTripAdvisorData() {
        if (advisorRequest != null) {
            advisorRequest.unsubscribe();
        }
        final TripAdvisorRated advisorInterface = getAdvisorInterface();

        if (advisorInterface == null) {
            showAdvisorData(null);
        } else {
            // A rating of -1 marks data that has not been loaded. Everything is hidden first so no
            // stale values show while the request runs.
            if (advisorInterface.getRating() == -1) {
                ratingBar.setVisibility(GONE);
                advisorIcon.setVisibility(GONE);
                setTripAdvisorReviewVisibility(GONE);
                // A TripAdvisor id of 0 means there is nothing to request, so the empty state is
                // shown.
                if (advisorInterface.getTripAdvisorId() != 0) {
                    advisorRequest = ApiClient.getInstance().request(
                            new AdvisorRequest(advisorInterface.getTripAdvisorId()),
                            new ApiCallback<TripAdvisorData>() {
                                @Override
                                protected void onSuccess(TripAdvisorData tripAdvisorData) {
                                    handleTripAdvisorData(tripAdvisorData);
                                }

                                @Override
                                protected void onError(ApiError error) {
                                    // The callback can arrive after the activity is closing;
                                    // touching the views is skipped in that case.
                                    if (!isActivityFinished()) {
                                        AccomodationView.this.showAdvisorData(null);
                                    }
                                }

                                protected void handleTripAdvisorData(TripAdvisorData tripAdvisorData) {
                                    if (!isActivityFinished()) {
                                        AccomodationView.this.showAdvisorData(tripAdvisorData);
                                    }
                                }
                            });
                } else {
                    showAdvisorData(null);
                }
            } else {
                // The rating is already known, so the stored data is shown without a request.
                showAdvisorData(advisorInterface.getTripAdvisorData());
            }
        }



    }

    /**
     * Casts the context to Activity, so the view must be created with an Activity context or a
     * ClassCastException follows. isDestroyed is only used on API 17 and later.
     */
    private boolean isActivityFinished() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (((Activity) getContext()).isDestroyed()
                    || ((Activity) getContext()).isFinishing()) {
                return true;
            }
        } else {
            if (((Activity) getContext()).isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private TripAdvisorRated getAdvisorInterface() {
        return (TripAdvisorRated) getTag(R.id.advisor_interface);
    }

    private void showAdvisorData(TripAdvisorData tripAdvisorData) {
        if (tripAdvisorData != null) {
            // A rating of -1.0 in the fetched data hides the bar and icon, while the review is
            // still handled on its own.
            if (tripAdvisorData.rating != -1.0) {
                advisorIcon.setVisibility(VISIBLE);
                ratingBar.setVisibility(VISIBLE);
                ratingBar.setRating(tripAdvisorData.rating);
            } else {
                ratingBar.setVisibility(GONE);
                advisorIcon.setVisibility(GONE);
            }
            if (reviewText != null) {
                if (!TextUtils.isEmpty(tripAdvisorData.review)) {
                    reviewText.setText(tripAdvisorData.review);
                    reviewText.setVisibility(VISIBLE);
                } else {
                    reviewText.setVisibility(GONE);
                }
            }
        } else {
            advisorIcon.setVisibility(GONE);
            ratingBar.setVisibility(GONE);
            if (reviewText != null) {
                reviewText.setVisibility(GONE);
            }
        }
        // Stores the result, null included, on the tagged object, so later code reading that
        // object sees the outcome of this load.
        if (getTag(R.id.advisor_interface) != null) {
            getAdvisorInterface().setTripAdvisorData(tripAdvisorData);
        }
    }

    public void setTripAdvisorReviewVisibility(int visibility) {
        if (reviewText != null) {
            reviewText.setVisibility(visibility);
        }
    }
}
