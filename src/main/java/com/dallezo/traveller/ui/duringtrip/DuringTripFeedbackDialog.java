/*
 * Asks the traveller to rate one trip day and passes the result to the parent fragment. A rating
 * above three is submitted and the dialog dismissed at once. A rating of three or less reveals a
 * text input and submit button, resizes the dialog, and waits for the submit click. Either path
 * goes through submitFeedback, which builds a message and JSON metadata. The parent fragment must
 * implement FeedbackListener, since onAttach casts it. onCreate also logs a viewed event through
 * an annotated empty method.
 */
package com.dallezo.traveller.ui.duringtrip;

import org.parceler.Parcels;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RatingBar;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.BaseDialogFragment;
import com.dallezo.traveller.utils.Analytics;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventParam;
import unnamed.FeedbackDialogBinding;
import unnamed.TrackEvent;
import android.databinding.DataBindingUtil;

public class DuringTripFeedbackDialog extends BaseDialogFragment implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, Analytics {
    private int quoteId;
    private int tripId;
    private RequestedTrip trip;
    private String title;
    private String destinations;
    private String pageName;
    private String day;
    private FeedbackDialogBinding binding;

    private FeedbackListener listener;

    /**
     * The bundle must hold a Parceler-wrapped RequestedTrip under "requested_trip", plus
     * "arg_title" and "day" strings, all read in onCreate.
     */
    public static DuringTripFeedbackDialog newInstance(Bundle bundle) {
        DuringTripFeedbackDialog fragment = new DuringTripFeedbackDialog();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Implemented by the parent fragment, which receives the finished rating, message and
     * metadata.
     */
    public interface FeedbackListener {
        void onReviewSubmitted(int trip_id, int quote_id, int rating, String ratingString, String metadata, String cityName, String category, String eventOrigin, String pageName);
    }

    // one time things that should be done in this lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageName = Autils.pageFullName("During Trip Page");

        Bundle args = getArguments();
        trip = (RequestedTrip) Parcels.unwrap(args.getParcelable("requested_trip"));
        // Quote id and agent email both come from the first quote, so trip.quotes must not be
        // empty.
        quoteId = trip.quotes.get(0).id;
        tripId = trip.id;
        title = args.getString("arg_title");
        destinations = UtilFunctions.joinDestinationNamesComma(trip.getDestinations());

        day = args.getString("day");
        // The day argument goes into the category; for example day "3" gives
        // "Feedback_Type:Traveler/Day3/During Trip Feedback".
        String category = String.format("Feedback_Type:Traveler/Day%s/During Trip Feedback", day);
        String cityName = Autils.firstDestinationLabelFromCsv(destinations);
        String eventOrigin = Autils.buildEventOriginUri(pageName, "", "", "");
        onFeedbackDialogCreated(tripId, quoteId, cityName, category, eventOrigin, pageName);
    }

    /**
     * The body is empty; the annotations carry the event. By their keys the city name is sent as
     * "category" and the category string as "label".
     */
    @TrackEvent(value = "Feedback Viewed")
    private void onFeedbackDialogCreated(@EventParam(value = "trip_id") int tripId,
                                         @EventParam(value = "quote_id") int quoteId,
                                         @EventParam(value = "category") String cityName,
                                         @EventParam(value = "label") String label,
                                         @EventParam(value = "event_origin_uri") String eventOrigin,
                                         @EventParam(value = "page_fullname") String pageName) { }

    // Inflates the layout of the dialog
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The binding is kept because resizeDialog, onClick and submitFeedback all read views from
        // it.
        binding = (FeedbackDialogBinding) DataBindingUtil.inflate(layoutInflater, R.layout.fragment_trip_dual_feedback_dialog, viewGroup, false);

        // remove the dialog's title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // touching outside does not close the dialog
        getDialog().setCanceledOnTouchOutside(false);


        // Preparing view
        binding.submitButton.setOnClickListener(this);
        binding.titleText.setText(title);
        binding.ratingBar.setOnRatingBarChangeListener(this);

        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the dialog is shown as a child of a fragment
        // implementing FeedbackListener.
        listener = (FeedbackListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so submitFeedback works only while the dialog is attached.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizing on every resume makes the window height match whether the submit button is
        // currently visible.
        resizeDialog();
    }

    /**
     * Full height while the submit button is visible, the short height otherwise; the width is the
     * same in both cases.
     */
    public void resizeDialog() {
        int width = getResources().getDimensionPixelSize(R.dimen.dictate_dialog_width);
        if (binding.submitButton.getVisibility() == View.VISIBLE) {
            int height = getResources().getDimensionPixelSize(R.dimen.dictate_dialog_height);
            getDialog().getWindow().setLayout(width, height);
        } else {
            int height = getResources().getDimensionPixelSize(R.dimen.dictate_dialog_short_height);
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dual_feedback_dialog_submit:
                String message = binding.feedbackInput.getText().toString();
                if (!TextUtils.isEmpty(message))
                    message = "Following is my feedback:" + message;
                // The int cast truncates half stars, so 2.5 becomes 2.
                int rating = (int) binding.ratingBar.getRating();
                String category = String.format("Feedback_Type:Traveler/Day%s/During Trip Feedback", day);
                message = String.format("I rate my day %d out of 5 stars.%s", rating, message);
                submitFeedback(category, message, rating);
                dismiss();
                break;
        }
    }

    public void submitFeedback(String category, String message, int rating) {
        String cityName = Autils.firstDestinationLabelFromCsv(destinations);
        // If building the JSON fails, metaDataJson stays null and the listener receives null
        // metadata.
        JSONObject metaData = null;
        String metaDataJson = null;
        try {
            metaData = new JSONObject();
            // final_rating is read again from the rating bar rather than taken from the rating
            // parameter.
            metaData.put("final_rating", (int) binding.ratingBar.getRating());
            metaData.put("agent", trip.quotes.get(0).user.email);
            metaData.put("feedback", message);
            metaDataJson = metaData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String eventOrigin = Autils.buildEventOriginUri(pageName, "", "", "");

        // Metadata is null here if building the JSON threw.
        listener.onReviewSubmitted(tripId, quoteId, rating, message, metaDataJson, cityName, category, eventOrigin, pageName);
    }

    private void setFeedbackInputVisible(boolean visible) {
        // The submit button and the text input always change visibility together, and resizeDialog
        // keys its height off the button.
        binding.submitButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.feedbackInput.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings from 0 to 3 inclusive ask for details. 3.5 submits at once, but the cast reports
        // it as 3.
        if (rating <= 3) {
            // three stars or fewer, collect more details
            setFeedbackInputVisible(true);
            // The button has just become visible, so this switches the dialog to the full height.
            resizeDialog();
        } else {
            // more than 3 star, just send the review
            String category = String.format("Feedback_Type:Traveler/Day%s/During Trip Feedback", day);
            String message = String.format("I rate my day %d out of 5 stars.", (int) rating);
            submitFeedback(category, message, (int) rating);
            dismiss();
        }
    }
}
