/*
 * Shows an agent's summary for a quote: rating, review and converted-trip counts, a five-row star
 * distribution, the company profile and a call button. The agent is the quote's user, taken from
 * the arguments in onCreate or swapped in by updateTrip. When the agent has no company
 * description, onCreateView prepares an AgentProfileRequest that loadAgentProfile runs from
 * onStart. The callback then either stores and shows the profile or inflates an error stub with a
 * retry button. onStop unsubscribes, and a request still set is run again on the next onStart.
 */
package com.dallezo.traveller.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;

import android.databinding.DataBindingUtil;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.AgentProfileRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.AgentShortInfoBinding;
import unnamed.AgentProfileStubBinding;
import org.parceler.Parcels;
import rx.Subscription;

public class AgentShortInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Binding for the fragment layout.
     */
    private AgentShortInfoBinding binding;
    /**
     * Binding of the lazily inflated stub that holds the error layout; null until the stub is
     * inflated.
     */
    private AgentProfileStubBinding extraBinding;

    /**
     * View over which the loading indicator is shown while the profile downloads.
     */
    private View companyInfoView;

    /**
     * Non-null while a profile still has to be fetched; loadAgentProfile does nothing when it is
     * null.
     */
    private AgentProfileRequest agentRequest;
    private Subscription subscription;

    private Quote quote;
    private RequestedTrip requestedTrip;
    private User agent;

    public AgentShortInfoFragment() {
    }

    public static AgentShortInfoFragment newInstance(RequestedTrip requestedTrip, Quote quote, String origin) {
        AgentShortInfoFragment fragment = new AgentShortInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", Parcels.wrap(quote));
        args.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
        args.putString("e_screen_name", origin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Appends "Agent Summary" to the inherited page name, which is later passed to the call
        // event.
        setPageName(Autils.buildPageFullName(getPageName(), "Agent Summary"));
        // Arguments are required here; both values were wrapped with Parceler by newInstance or
        // updateTrip.
        quote = (Quote) Parcels.unwrap(getArguments().getParcelable("quote"));
        requestedTrip = (RequestedTrip) Parcels.unwrap(getArguments().getParcelable("requested_trip"));
        agent = quote.user;
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cleared because a recreated view has a fresh stub, and the old binding belongs to the
        // previous view.
        extraBinding = null;
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_agent_short_info, container, false);
        binding.agentCall.setOnClickListener(this);
        //handle inflation of extra stub view
        binding.extraStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub inflated, View inflatedView) {
                // Runs when the stub is inflated, including from inflateCompanySection, so
                // extraBinding is set before that method uses it.
                extraBinding = DataBindingUtil.bind(inflatedView);
            }
        });

        companyInfoView = binding.companyInfo;

        updateSummary();

        //load company profile if not already downloaded
        if (agent.companyProfile != null && !TextUtils.isEmpty(agent.companyProfile.description)) {
            // A profile that already has a description is not fetched again and no request is
            // created. Otherwise the request built below is executed from onStart.
            companyInfoView.setVisibility(View.INVISIBLE);
            if (extraBinding != null) {
                extraBinding.errorLayout.setVisibility(View.GONE);
            }
        } else {
            agentRequest = new AgentProfileRequest(agent.id);
        }
        return binding.getRoot();
    }

    private void showCompanyProfile() {
        // The whole section is hidden when both the description and the address are empty.
        boolean empty = agent.companyProfile == null || (TextUtils.isEmpty(agent.companyProfile.description) &&
                TextUtils.isEmpty(agent.companyProfile.address));
        binding.companySection.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            // The description goes into a child ReadMoreFragment under a fixed tag. Any earlier
            // one is removed first, so repeated calls leave a single copy.
            if (TextUtils.isEmpty(agent.companyProfile.description) == false) {
                FragmentManager fm = getChildFragmentManager();
                Fragment f = fm.findFragmentByTag("TAG_READ_MORE");
                FragmentTransaction transaction = fm.beginTransaction();
                if (f != null) {
                    transaction.remove(f);
                }
                Fragment fragment = ReadMoreFragment.newInstance(null, agent.companyProfile.description, false, 0);
                // commitAllowingStateLoss lets the transaction go through even if the fragment
                // state has already been saved, since this is also reached from the network
                // callback.
                transaction.add(R.id.frame, fragment, "TAG_READ_MORE").commitAllowingStateLoss();
            }

            String address = agent.companyProfile.address;
            // The address row and its divider are hidden when the address is null or empty.
            if (address == null || address.equals("")) {
                setAddressVisible(false);
            } else {
                binding.addressText.setText(address);
                setAddressVisible(true);
            }
        }
    }

    private void setAddressVisible(boolean visible) {
        binding.addressLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.addressDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Update basic details of the agent.
     */
    private void updateSummary() {
        // The rating bar and its text appear together; a rating of 4.5 is shown as "4.5/ 5".
        if (agent.rating == null) {
            binding.ratingBar.setVisibility(View.GONE);
            binding.ratingText.setVisibility(View.GONE);
        } else {
            binding.ratingBar.setVisibility(View.VISIBLE);
            binding.ratingText.setVisibility(View.VISIBLE);
            binding.ratingBar.setRating(agent.rating.rating);
            binding.ratingText.setText(agent.rating.rating + "/ 5");
        }

        // The divider between the two counts appears only when both are non-zero.
        if (agent.agentReviews != 0 && agent.convertedTrips != 0) {
            binding.statsDivider.setVisibility(View.VISIBLE);
        } else {
            binding.statsDivider.setVisibility(View.GONE);
        }

        if (agent.agentReviews != 0) {
            binding.reviewsCount.setVisibility(View.VISIBLE);
            // getQuantityString picks the plural form by the count and formats the count into it.
            binding.reviewsCount.setText(getResources().getQuantityString(R.plurals.ratings_plural, agent.agentReviews, agent.agentReviews));
        } else {
            binding.reviewsCount.setVisibility(View.GONE);
        }

        if (agent.convertedTrips == 0) {
            binding.tripsCount.setVisibility(View.GONE);
        } else {
            binding.tripsCount.setText(getResources().getQuantityString(R.plurals.orders_plural, agent.convertedTrips, agent.convertedTrips));
            binding.tripsCount.setVisibility(View.VISIBLE);
        }

        if (agent.ratingExtraInfo != null) {
            User.RatingExtraInfo info = agent.ratingExtraInfo;
            // Percentages need a total, so an all-zero distribution is given total 1 and every bar
            // shows 0 instead of dividing by zero. Without extra info all bars also show 0.
            int total = info.star_1 + info.star_2 + info.star_3 + info.star_4 + info.star_5;
            if (total == 0) total = 1;
            setRatingBars(total, info.star_5, info.star_4, info.star_3, info.star_2, info.star_1);
        } else {
            setRatingBars(1, 0, 0, 0, 0, 0);
        }
        showCompanyProfile();
    }

    private void setRatingBars(int total, int star5, int star4, int star3, int star2, int star1) {
        //update views
        binding.star5Progress.setProgress(Math.round(star5 * 100.0F / total));
        binding.star5Count.setText(String.valueOf(star5));

        binding.star4Progress.setProgress(Math.round(star4 * 100.0F / total));
        binding.star4Count.setText(String.valueOf(star4));

        binding.star3Progress.setProgress(Math.round(star3 * 100.0F / total));
        binding.star3Count.setText(String.valueOf(star3));

        binding.star2Progress.setProgress(Math.round(star2 * 100.0F / total));
        binding.star2Count.setText(String.valueOf(star2));

        binding.star1Progress.setProgress(Math.round(star1 * 100.0F / total));
        binding.star1Count.setText(String.valueOf(star1));
    }

    /**
     * The quote and the requested trip are written back into the arguments.
     */
    public void updateTrip(RequestedTrip trip, Quote quote) {
        // Replaces the quote, agent and trip and writes them back into the arguments, so onCreate
        // reads the new values after recreation. The view is refreshed only when it exists.
        this.quote = quote;
        this.agent = quote.user;
        this.requestedTrip = trip;

        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", Parcels.wrap(quote));
        bundle.putParcelable("requested_trip", Parcels.wrap(trip));
        Bundle args = getArguments();
        // setArguments is called only when no arguments exist; otherwise the existing bundle is
        // updated in place.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putAll(bundle);

        if (getView() != null) {
            updateSummary();
            // A profile download for the previous agent is cancelled before one starts for the new
            // agent.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            agentRequest = new AgentProfileRequest(agent.id);
            loadAgentProfile();
        }
    }

    /**
     * Errors clear agentRequest, so onStart does not retry on its own; only the retry button
     * creates a new request.
     */
    private ApiCallback<User.AgentCompanyProfile> profileCallback = new ApiCallback<User.AgentCompanyProfile>() {
        @Override
        protected void onSuccess(User.AgentCompanyProfile response) {
            handleProfile(response);
        }

        @Override
        protected void onError(ApiError error) {
            agentRequest = null;
            showLoadError();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Does nothing unless agentRequest is set, so a fetched or failed profile is not requested
        // again on each start.
        loadAgentProfile();
    }

    @Override
    public void onStop() {
        super.onStop();
        // agentRequest is left as is, so an unfinished download starts again on the next onStart.
        if (subscription != null) subscription.unsubscribe();
    }

    /**
     * Stops the loading indicator and clears the request, then stores the profile on the agent
     * before redrawing the company section. The agent is the same object as quote.user.
     */
    protected void handleProfile(User.AgentCompanyProfile profile) {
        showLoading(false, null, companyInfoView);
        agentRequest = null;
        agent.companyProfile = profile;
        showCompanyProfile();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agent_call:
                // Only the first of several comma-separated numbers is dialled, e.g. "98, 77"
                // dials "98". An empty number becomes "" and fails the length check below.
                String num = agent.agentPhoneNum;
                if (TextUtils.isEmpty(num)) {
                    num = "";
                } else if (num.contains(",")) {
                    num = num.split(",")[0].trim();
                }
                // The agent is marked as contacted before the number is checked, so this also
                // happens for an invalid number.
                contactAgent(quote);
                // Numbers of one character or fewer show a toast instead of opening the dialer.
                if (num.length() > 1) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                    startActivity(intent);
                    onCallInitiated(requestedTrip, quote, Autils.buildEventOriginUri(getPageName(), "Chat Window", "", ""), getPageName());
                } else {
                    Toast.makeText(getActivity(), "Phone Number is invalid", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The body is empty. The event name "Call Us Clicked", the trip and quote objects and the two
     * named parameters are given only by the annotations.
     */
    @TrackEvent(value = "Call Us Clicked", screen = 100)
    private void onCallInitiated(@EventObject RequestedTrip trip, @EventObject Quote quote, @EventParam(value = "event_origin_uri") String e_origin, @EventParam(value = "page_fullname") String origin) {

    }

    private void contactAgent(Quote quote) {
        // Any exception is caught and ignored, including a failed cast when the activity is not a
        // BaseActivity, so the call flow continues.
        try {
            ((BaseActivity) getActivity()).markAgentContacted(quote.id);
        } catch (Exception e) {

        }
    }

    private void showLoadError() {
        //if view is not destroyed then show loading error
        if (getView() != null) {
            // The first error inflates the stub; later errors show its error layout again. The
            // retry button then creates a fresh request and reloads.
            if (extraBinding == null) {
                inflateCompanySection();
            } else extraBinding.errorLayout.setVisibility(View.VISIBLE);
            showLoading(false, null, companyInfoView);
            extraBinding.errorLayout.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agentRequest = new AgentProfileRequest(agent.id);
                    loadAgentProfile();
                }
            });
        }
    }

    public void inflateCompanySection() {
        // The stub is inflated at most once, so the background is set only on that first
        // inflation.
        if (binding.extraStub.isInflated() == false) {
            binding.extraStub.getViewStub().inflate();
            extraBinding.errorLayout.setBackgroundResource(R.drawable.background_border);
        }
    }

    private void loadAgentProfile() {
        // Any earlier error is hidden before a new attempt; the loading indicator and the request
        // run only when agentRequest is set.
        if (extraBinding != null) extraBinding.errorLayout.setVisibility(View.GONE);
        if (agentRequest != null) {
            showLoading(true, null, companyInfoView);
            subscription = getRequestManager().execute(agentRequest, profileCallback);
        }
    }

}
