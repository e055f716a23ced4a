/*
 * First page of the agent review. It collects hotel, cab and agent-service star ratings, a
 * required testimonial and an optional trip memory, and each rating bar updates its text label as
 * it moves. When validateForm passes, the next button packs the values into a new TripFeedback. It
 * then replaces the main_content container with AgentReviewForm2, passing the feedback and trip
 * id, and adds the step to the back stack.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.TripFeedback;
import com.dallezo.traveller.view.TTTextView;

public class AgentReviewFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Read from the "trip_id" argument, -1 if missing; it is only passed on to the second page.
     */
    private int tripId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tripId = getArguments().getInt("trip_id", -1);
        }
    }

    /**
     * Only the trip id is stored here; the feedback object is created later, in onClick.
     */
    public static AgentReviewFragment newInstance(int tripId) {
        AgentReviewFragment fragment = new AgentReviewFragment();
        Bundle args = new Bundle();
        args.putInt("trip_id", tripId);
        fragment.setArguments(args);
        return fragment;
    }

    public AgentReviewFragment() {
    }

    private EditText tripMemoryInput;
    private EditText testimonialInput;


    private RatingBar hotelRating;
    private TTTextView hotelLabel;

    private RatingBar cabRating;
    private TTTextView cabLabel;

    private RatingBar agentServiceRating;
    private TTTextView agentServiceLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_agent_review1, container, false);
        view.findViewById(R.id.next_btn).setOnClickListener(this);

        testimonialInput = (EditText) view.findViewById(R.id.testimonialInput);
        tripMemoryInput = (EditText) view.findViewById(R.id.tripMemoryInput);

        initRatingBars(view);

        return view;
    }

    /**
     * Returns the label for a 1-based rating from the rating_labels array, or "" when the rating
     * is 0 or falls beyond the array.
     */
    private String ratingText(int rating) {
        final String[] ratingLabels = getResources().getStringArray(R.array.rating_labels);
        if (rating <= 0 || rating - 1 >= ratingLabels.length) {
            return "";
        } else {
            return ratingLabels[rating - 1];
        }
    }

    private void initRatingBars(View view) {
        hotelRating = (RatingBar) view.findViewById(R.id.hotel_rating);
        hotelLabel = (TTTextView) view.findViewById(R.id.hotel_rating_label);
        // The float rating is cut down to whole stars before lookup. (int) 2.5 is 2, and the added
        // 0.5 is removed again by the outer cast, so 2.5 stars shows the second label.
        hotelRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                hotelLabel.setText(label);
            }
        });

        cabRating = (RatingBar) view.findViewById(R.id.cab_rating);
        cabLabel = (TTTextView) view.findViewById(R.id.cab_rating_label);
        cabRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                cabLabel.setText(label);
            }
        });

        agentServiceRating = (RatingBar) view.findViewById(R.id.agent_service_rating);
        agentServiceLabel = (TTTextView) view.findViewById(R.id.agent_service_rating_label);
        agentServiceRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //updating text value
                final String label = ratingText((int) ((int) rating + 0.5));
                agentServiceLabel.setText(label);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("AgentReview1");
    }

    /**
     * Each of the four checks runs and shows its own Snackbar: ratings below one whole star and an
     * empty testimonial fail. The trip memory field is not checked and may be empty.
     */
    public boolean validateForm() {
        boolean success = true;
        int hotel = (int) hotelRating.getRating();
        if (hotel < 1) {
            Snackbar.make(getView(), R.string.wrong_hotel_quality, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        int cab = (int) cabRating.getRating();
        if (cab < 1) {
            Snackbar.make(getView(), R.string.wrong_cab_service, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        int agent_service = (int) agentServiceRating.getRating();
        if (agent_service < 1) {
            Snackbar.make(getView(), R.string.wrong_agent_service, Snackbar.LENGTH_LONG).show();
            success = false;
        }

        if (TextUtils.isEmpty(testimonialInput.getText().toString())) {
            Snackbar.make(getView(), R.string.testimonial_err_txt, Snackbar.LENGTH_LONG).show();
            success = false;
        }
        return success;
    }

    @Override
    public void onClick(View v) {
        // Because of short-circuit evaluation, validateForm runs only for the next button.
        if (v.getId() == R.id.next_btn && validateForm()) {
            TripFeedback feedback = new TripFeedback();

            // Ratings are truncated and stored as strings, e.g. 3.5 stars becomes "3".
            int hotel = (int) hotelRating.getRating();
            feedback.hotel = Integer.toString(hotel);

            int cab = (int) cabRating.getRating();
            feedback.cab = Integer.toString(cab);

            int agentService = (int) agentServiceRating.getRating();
            feedback.agentService = Integer.toString(agentService);

            feedback.testimonial = testimonialInput.getText().toString();

            feedback.tripMemory = tripMemoryInput.getText().toString();

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment form2 = AgentReviewForm2.newInstance(feedback, tripId);
            // replace plus addToBackStack keeps this page on the back stack, so popping it from
            // the second page brings this form back.
            transaction.replace(R.id.main_content, form2, "Form2").addToBackStack(null).commit();
        }
    }


}
