/*
 * Builds the profile page of a quote's agent in code, with no layout file. A NestedScrollView
 * holds a vertical column: first a one-item RecyclerView showing the agent card, then an empty
 * FrameLayout into which AgentShortInfoFragment is added as a child. The quote and requested trip
 * come from the arguments and are passed to both parts. The container's generated id is saved and
 * restored with the instance state, so a restored child fragment finds the same container again.
 */
package com.dallezo.traveller.ui;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.quoteDetail.AgentInfoModel;
import com.dallezo.traveller.ui.quoteDetail.AgentInfoModel_;
import com.dallezo.traveller.utils.UtilFunctions;

import org.parceler.Parcels;

import unnamed.ModelAdapter;

/**
 * The profile of the agent who sent a quote: the agent card, whose actions go to the host screen
 * (an AgentInfoModel.OnAgentInfoClickListener), over the agent's ratings and company profile.
 */
public class AgentProfileDetailFragment extends BaseFragment {

    private Quote quote;
    private RequestedTrip requestedTrip;
    private int summaryContainerId;

    /** Takes the host screen's extras: "quote" and "requested_trip". */
    public static AgentProfileDetailFragment newInstance(Bundle extras, String pageName) {
        AgentProfileDetailFragment fragment = new AgentProfileDetailFragment();
        // Copying the extras into a new Bundle means that adding the page name never changes the
        // caller's Bundle. Null extras give an empty Bundle.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        // BaseFragment.getPageFullName reads this key, so the page name passed here wins over the
        // host screen's.
        args.putString("e_screen_name", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry both parcels, because onCreateView reads the destinations of
        // requestedTrip.
        quote = Parcels.unwrap(getArguments().getParcelable("quote"));
        requestedTrip = Parcels.unwrap(getArguments().getParcelable("requested_trip"));
        // The child fragment is found again by this id after recreation.
        summaryContainerId = savedInstanceState != null
                ? savedInstanceState.getInt("summary_container_id") : View.generateViewId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A NestedScrollView takes a single child, which is why the card list and the summary
        // container share one LinearLayout.
        NestedScrollView root = new NestedScrollView(inflater.getContext());
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView cardList = new RecyclerView(inflater.getContext());
        cardList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // With nested scrolling off, the list lays out at its full height inside the scroll view,
        // and the whole page scrolls as one.
        cardList.setNestedScrollingEnabled(false);
        ModelAdapter adapter = new ModelAdapter();
        // The host activity must implement OnAgentInfoClickListener, or this cast throws when the
        // view is created.
        adapter.addModels(new AgentInfoModel_()
                .listener((AgentInfoModel.OnAgentInfoClickListener) getActivity())
                .destinationNames(UtilFunctions.getDestinationNames(requestedTrip.getDestinations()))
                .quote(quote)
                .requestedTrip(requestedTrip)
                .sectionKey("AgentInfo"));
        cardList.setAdapter(adapter);
        content.addView(cardList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout summaryContainer = new FrameLayout(inflater.getContext());
        // The transaction in onViewCreated adds the child fragment into this id. A restored child
        // fragment is also reattached to it.
        summaryContainer.setId(summaryContainerId);
        content.addView(summaryContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child fragment is already in the container.
        if (getChildFragmentManager().findFragmentByTag("AgentShortInfoFragment") == null) {
            // The tag is what the check above looks up, so the child fragment is added only once
            // for each instance of this fragment.
            getChildFragmentManager().beginTransaction()
                    .add(summaryContainerId, AgentShortInfoFragment.newInstance(requestedTrip, quote, getPageName()),
                            "AgentShortInfoFragment")
                    .commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is kept so that the container rebuilt after recreation has the same id as the one
        // the restored child fragment was in.
        outState.putInt("summary_container_id", summaryContainerId);
    }
}
