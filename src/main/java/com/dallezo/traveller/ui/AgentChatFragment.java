/*
 * Chat screen for the agent behind one quote, with two tabs: messages and the agent's profile.
 * AgentPagerAdapter builds both tabs from the trip and quote held in the fragment arguments. The
 * header shows the agent's name and online or last-seen status, which a broadcast receiver updates
 * between onStart and onStop for the current agent only. Other methods reach the tabs through the
 * tag that FragmentPagerAdapter gives each page. The reset methods also rewrite the arguments, so
 * a recreated fragment starts from the newest trip and quote.
 */
package com.dallezo.traveller.ui;

import org.parceler.Parcels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.EventParam;
import unnamed.EventObject;
import unnamed.TrackEvent;

public class AgentChatFragment extends BaseFragment {

    private Quote quote;
    private int tripId;
    private User agent;
    private RequestedTrip requestedTrip;
    private int requestedSource;
    private ViewPager viewPager;
    private boolean agentOnline;
    private long lastSeenAt;
    private TextView statusView;
    private TextView lastSeenView;
    /**
     * A missing agent id arrives as -1 and a missing last-seen time as 0. Only broadcasts for the
     * current agent are applied, so after a reset to another quote, updates about the old agent
     * are ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AgentChatFragment", "onReceive: ");
            int agentId = intent.getIntExtra("arg_agent_id", -1);
            boolean agentOnline = intent.getBooleanExtra("arg_agent_online", false);
            long lastSeenAt = intent.getLongExtra("arg_agent_lastseen", 0);
            if (agentId == agent.id) {
                updateAgentStatus(getView(), agentOnline, lastSeenAt);
            }
        }
    };

    public static AgentChatFragment newInstance(Bundle args) {
        AgentChatFragment fragment = new AgentChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // The quote's user is the agent. The last-seen time is parsed only when lastViewedAt is
        // non-empty; otherwise it stays 0.
        this.tripId = args.getInt("trip_id");
        this.requestedTrip = Parcels.unwrap(args.getParcelable("requested_trip"));
        this.quote = Parcels.unwrap(args.getParcelable("quote"));
        agent = this.quote.user;
        agentOnline = args.getBoolean("arg_agent_online");
        if (!TextUtils.isEmpty(agent.lastViewedAt)) {
            lastSeenAt = DateTimeUtils.parseIsoDate(agent.lastViewedAt);
        }
        this.requestedSource = getArguments().getInt("ARG_REQUESTED_SOURCE");
        // Runs on every onCreate, so a recreated fragment reports the chat view again.
        onChatWindowOpened(requestedTrip, quote, lastPageOriginUri, getScreenName());
    }

    @TrackEvent(name = "Quote Comment Viewed", type = 100)
    private void onChatWindowOpened(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote, @EventParam(name = "event_origin_uri") String lastPageOriginUri, @EventParam(name = "page_fullname") String screenName) {
        // Tracked through the annotations
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);

        statusView = (TextView) rootView.findViewById(R.id.agentStatusView);
        lastSeenView = (TextView) rootView.findViewById(R.id.agentLastSeenView);
        ((TextView) rootView.findViewById(R.id.agentNameView)).setText(UtilFunctions.getDisplayName(agent));

        viewPager = (ViewPager) rootView.findViewById(R.id.chatPager);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        AgentPagerAdapter agentPagerAdapter = new AgentPagerAdapter(getChildFragmentManager(),
                agent);
        viewPager.setAdapter(agentPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        // Applies the state collected in onCreate, or stored by earlier broadcasts, once the
        // status views exist.
        updateAgentStatus(rootView, agentOnline, lastSeenAt);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing tabs dismisses any popup open in the messages tab.
                CommentListFragment f = getCommentListFragment();
                if (f != null) {
                    f.dismissPopup();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop. Keeping this pairing stops the
        // receiver from being registered twice or left behind after the screen stops.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.dallezo.traveler.action.agent_status_changed"));
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(statusReceiver);
        super.onStop();
    }

    public void updateAgentStatus(View v, boolean isAgentLoggedIn, long loginElapseTime) {
        Log.d("AgentChatFragment", "onAgentStatusChanged: ");
        agentOnline = isAgentLoggedIn;
        // A value of -1 or lower keeps the previous time, while any other value replaces it. A
        // broadcast without the extra sends 0, so it replaces the stored time with 0.
        lastSeenAt = loginElapseTime <= -1 ? lastSeenAt : loginElapseTime;

        // The fields are updated even without a view, so the next onCreateView shows the latest
        // status.
        if (v != null) {
            statusView.setText(agentOnline ? "Online" : "Offline");
            statusView.setTextColor(this.agentOnline ? getResources().getColor(R.color.agent_online) :
                    getResources().getColor(R.color.agent_lastseen));
            statusView.setVisibility(this.agentOnline ? View.VISIBLE : View.GONE);
            // The last-seen line appears only while the agent is offline and a time of -1 or above
            // is known.
            if (lastSeenAt > -1 && !agentOnline) {
                lastSeenView.setText("Last seen " + DateTimeUtils.getRelativeTime(lastSeenAt));
                lastSeenView.setVisibility(View.VISIBLE);
            } else {
                lastSeenView.setVisibility(View.GONE);
            }
        }
    }

    public void setCommentsSyncing(boolean syncing) {
        Log.d("AgentChatFragment", "onSyncStateChanged: ");
        if (getView() != null) {
            CommentListFragment f = (CommentListFragment) getChildFragmentManager()
                    .findFragmentByTag(fragmentTag(viewPager.getId(), 0));
            if (f != null) {
                // The flag is passed on unchanged, so syncing true enables chat in the messages
                // tab.
                f.setChatEnabled(syncing);
            }
        }
    }

    /**
     * Rebuilds FragmentPagerAdapter's default page tag from the pager id and the page position.
     * For example, pager id 7 and index 1 give "android:switcher:7:1".
     */
    private String fragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Acts only when the trip id or the quote id differs. It updates the arguments and fields,
     * refreshes both tabs, and retitles the header as "Chat with" plus the agent's name.
     */
    public void resetAgentWithUi(RequestedTrip requestedTrip, Quote quote) {
        Log.d("AgentChatFragment", "resetAgentWithUi: ");
        if (this.tripId != requestedTrip.id || this.quote.id != quote.id) {
            Bundle data = new Bundle();
            data.putInt("trip_id", requestedTrip.id);
            data.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
            data.putParcelable("quote", Parcels.wrap(quote));
            Bundle args = getArguments();
            // Without arguments, a new bundle is attached so the new data is kept when the
            // fragment is recreated.
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putAll(data);

            this.tripId = requestedTrip.id;
            this.quote = quote;
            this.requestedTrip = requestedTrip;
            this.agent = this.quote.user;
            //Update pager fragments and title
            if (getView() != null) {
                //Swap chat
                CommentListFragment f = (CommentListFragment) getChildFragmentManager()
                        .findFragmentByTag(fragmentTag(viewPager.getId(), 0));
                if (f != null) {
                    f.refreshTripAndQuote(requestedTrip, quote);
                }
                AgentShortInfoFragment f1 = (AgentShortInfoFragment) getChildFragmentManager()
                        .findFragmentByTag(fragmentTag(viewPager.getId(), 1));
                if (f1 != null) {
                    f1.updateTrip(requestedTrip, quote);
                }
                TextView tvChatbarTitle = (TextView) getView().findViewById(R.id.agentNameView);
                tvChatbarTitle.setText("Chat with " + UtilFunctions.getDisplayName(agent));
            }
        }
    }

    /**
     * Same change check and argument update as resetAgentWithUi, but the messages tab is rebound
     * through bindTripAndQuote and the header title is left as it is.
     */
    public void resetAgent(RequestedTrip requestedTrip, Quote quote) {
        Log.d("AgentChatFragment", "resetAgent: ");
        boolean changed = this.tripId != requestedTrip.id || this.quote.id != quote.id;
        if (changed) {
            Bundle data = new Bundle();
            data.putInt("trip_id", requestedTrip.id);
            data.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
            data.putParcelable("quote", Parcels.wrap(quote));
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
                setArguments(args);
            }
            args.putAll(data);

            this.tripId = requestedTrip.id;
            this.quote = quote;
            this.requestedTrip = requestedTrip;
            this.agent = this.quote.user;

            if (changed) {
                //Update pager fragments
                if (getView() != null) {
                    //Update chat
                    CommentListFragment f = (CommentListFragment) getChildFragmentManager()
                            .findFragmentByTag(fragmentTag(viewPager.getId(), 0));
                    if (f != null) {
                        f.bindTripAndQuote(requestedTrip, quote);
                    }
                    AgentShortInfoFragment f1 = (AgentShortInfoFragment) getChildFragmentManager()
                            .findFragmentByTag(fragmentTag(viewPager.getId(), 1));
                    if (f1 != null) {
                        f1.updateTrip(requestedTrip, quote);
                    }
                }
            }
        }
    }

    /**
     * Reads viewPager directly, so onCreateView must already have run.
     */
    public void refreshComments() {
        CommentListFragment f = (CommentListFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentTag(viewPager.getId(), 0));
        if (f != null) {
            f.triggerTemplateHelp();
        }
    }

    /**
     * Returns null until the pager has created the messages tab; viewPager must already be set.
     */
    private CommentListFragment getCommentListFragment() {
        return (CommentListFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentTag(viewPager.getId(), 0));
    }

    /**
     * getItem reads the outer fragment's trip, quote and online flag at the moment a tab is first
     * created. FragmentPagerAdapter calls getItem only when no fragment carries the page tag, so
     * later changes reach existing tabs only through the reset methods.
     */
    public class AgentPagerAdapter extends FragmentPagerAdapter {
        private User agent;

        public AgentPagerAdapter(FragmentManager fm, User agent) {
            super(fm);
            this.agent = agent;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 produce a fragment, which matches the count of 2 returned
            // below.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = CommentListFragment
                            .newInstance(requestedTrip, quote, agentOnline, getScreenName(), requestedSource);
                    break;
                case 1:
                    fragment = AgentShortInfoFragment.newInstance(requestedTrip, quote, getScreenName());
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager.
            String title = null;
            switch (position) {
                case 0:
                    title = "Messages";
                    break;
                case 1:
                    title = "Agent Profile";
                    break;
            }
            return title;
        }
    }
}
