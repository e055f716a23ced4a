/*
 * Shows a quote's itinerary in a fragment and, when the intent carries a quote and a trip with a
 * non-negative id, adds the same kind of agent-chat popup over it. onCreate sets up the toolbar as
 * action bar, adds the itinerary fragment once, wires the overlay and logs an itinerary-viewed
 * event. Taps on the anchor or chat button log a chat-open event, then either show the chat
 * fragment in the popup or open a web chat, depending on an inherited flag. popupFragmentTag holds
 * whether the popup is open; back presses and taps read it and it survives recreation.
 */
package com.dallezo.traveller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallezo.traveller.model.ChatWindowOpenEvent;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.QuoteViewItineraryFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.HashMap;

import unnamed.EventObject;
import unnamed.EventParam;
import org.parceler.Parcels;
import unnamed.TrackEvent;

public class QuoteItineraryActivity extends CommentActivity implements View.OnClickListener {

    private Quote quote;
    private RequestedTrip requestedTrip;
    /**
     * Starts at -1 so popup setup and comment sync run only after a non-negative trip id is read.
     */
    private int tripId = -1;
    private RelativeLayout popupLayout;
    private LinearLayout fragmentContainer;
    private AgentChatFragment agentChatFragment;
    protected View anchorView;
    private String popupFragmentTag;
    private Toolbar toolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setScreenName(Autils.pageFullName("Quote Itinerary Page"));
        setContentView(R.layout.activity_view_itinerary);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // As action bar, the toolbar's navigation arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        requestedTrip = (RequestedTrip) Parcels.unwrap(getIntent().getParcelableExtra("requested_trip"));
        int selectedIndex = getIntent().getIntExtra("ARG_SELECTED_INDEX", 0);
        tripId = requestedTrip.id;
        // The quote comes from the upper-case QUOTE extra; requestedTrip is dereferenced just
        // above, so the intent must carry requested_trip.
        quote = (Quote) Parcels.unwrap(getIntent().getParcelableExtra("QUOTE"));
        String title = "Your Itinerary";
        toolbar.setTitle(title);
        setTitle(title);
        if (savedInstanceState == null) {
            // During initial setup, plug in the itinerary fragment.
            Intent intent = getIntent();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // Restored fragments return with the activity, so adding again after recreation would
            // stack a second itinerary fragment.
            transaction.add(R.id.itinerary_container, QuoteViewItineraryFragment.newInstance(intent.getExtras()), "QuoteItineraryFragment");
            transaction.commit();
        }

        if (quote != null && tripId > -1) {
            findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
            popupLayout = (RelativeLayout) findViewById(R.id.popup_layout);
            fragmentContainer = (LinearLayout) findViewById(R.id.frame_container);
            // The listener makes the container consume taps, so touches inside the chat never
            // reach the overlay's dismiss case.
            fragmentContainer.setOnClickListener(this);
            if (savedInstanceState != null) {
                popupFragmentTag = savedInstanceState.getString("PopupFragmentTag", null);
            }
            // Needs popupLayout and fragmentContainer, which are assigned just above, so it is
            // called only inside this guard.
            onSupportClicked();
        }
        // Runs on every create, recreation included, and also when there is no quote;
        // lastPageOriginUri is inherited.
        onItinearyViewed(requestedTrip, quote, "ItineraryType:Quote", lastPageOriginUri, getScreenName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (quote != null && tripId > -1) {
            requestCommentSync(quote.id, tripId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes directly and skips onBackPressed, so an open chat is not closed first;
        // super's result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPopupFragment(AgentChatFragment fragment, String fragTag, boolean needWrapContent) {
        // Setting the tag first routes later back presses and overlay taps to hidePopupFragment.
        popupFragmentTag = fragTag;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        String name = UtilFunctions.getFullName(quote.user);
        // Falls back to the display name when the quote user's full name is empty.
        args.putString("user_name", TextUtils.isEmpty(name) ? UtilFunctions.getDisplayName(quote.user) : name);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment, fragTag)
                .commit();
        // The only caller passes true, so no padding; false would add R.dimen.space_20dp on each
        // side.
        if (needWrapContent) {
            fragmentContainer.setPadding(0, 0, 0, 0);
        } else {
            int margin = getResources().getDimensionPixelSize(R.dimen.space_20dp);
            fragmentContainer.setPadding(margin, 0, margin, 0);
        }
        showChatHead(popupLayout, fragment);
        // A clickable overlay sends taps outside the container to onClick's popup_layout case,
        // closing the chat.
        popupLayout.setOnClickListener(this);
        popupLayout.setClickable(true);
        popupLayout.setFocusable(true);
    }

    private void onSupportClicked() {

        anchorView = findViewById(R.id.anchor_view);
        anchorView.setOnClickListener(this);
        // The anchor has no height before layout, so the margin is set after the first pass; an
        // anchor 56 px tall puts the container 56 px down. The listener removes itself to run
        // once.
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
                        params.topMargin = anchorView.getHeight();
                        fragmentContainer.setLayoutParams(params);
                        removeLayoutListener(popupLayout, this);
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the deprecated removeGlobalOnLayoutListener exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void hidePopupFragment(String fragTag) {
        // The fragment is only hidden through hideChatHead, not removed, and the open state is
        // cleared even when no fragment has the tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragTag);
        if (fragment != null) {
            hideChatHead(popupLayout, fragment);
        }
        popupFragmentTag = null;
        popupLayout.setClickable(false);
        popupLayout.setFocusable(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saved in both overloads so the state survives whichever one the platform calls.
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    @Override
    public void onBackPressed() {
        // While the chat shows, back closes it instead of leaving.
        if (popupFragmentTag != null) {
            hidePopupFragment(popupFragmentTag);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The anchor and btn_chat_with_agent toggle the chat; an overlay tap only closes it.
        switch (view.getId()) {
            case R.id.popup_layout:
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                }
                break;
            case R.id.anchor_view:
            case R.id.btn_chat_with_agent: {
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                } else {
                    ChatWindowOpenEvent chatOpenEvent = UtilFunctions.buildChatWindowEvent(view, getScreenName(), quote);
                    trackAndOpenAgentChat(requestedTrip, quote, chatOpenEvent.eventName, chatOpenEvent.eventOriginUri, getScreenName(), chatOpenEvent.requestedSrc, chatWebViewUrl);
                }
            }
            break;
        }
    }

    /**
     * Attributes merge in order, so quote keys replace matching trip keys and the two explicit
     * keys replace both before the event is logged.
     */
    private void trackAndOpenAgentChat(RequestedTrip requestedTrip, Quote quote, String eventName, String eventOriginUri, String screenName, int requestedSrc, String chatWebViewUrl) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.putAll(requestedTrip.getTrackableAttributes());
        attr.putAll(quote.getTrackableAttributes());
        attr.put("event_origin_uri", eventOriginUri);
        attr.put("page_fullname", screenName);
        MAnalytics.create()
                .setSegment(true)
                .setCleverTap(true)
                .trackEvent(eventName, attr);
        // With the inherited rtmsChatEnabled off, chat opens through openChatWebView with the URL
        // from onClick, the quote and trip ids and the quote user's id, and popupFragmentTag stays
        // null.
        if (rtmsChatEnabled) {
            // Built once and reused; only the request source and origin URI are refreshed on later
            // opens, while agentOnline is read at first open.
            if (agentChatFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("trip_id", requestedTrip.id);
                bundle.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
                bundle.putParcelable("quote", Parcels.wrap(quote));
                bundle.putBoolean("arg_agent_online", agentOnline);
                bundle.putString("e_screen_name", getScreenName());
                bundle.putString("e_origin_uri", eventOriginUri);
                agentChatFragment = AgentChatFragment.newInstance(bundle);
            }
            Bundle args = agentChatFragment.getArguments();
            args.putInt("ARG_REQUESTED_SOURCE", requestedSrc);
            args.putString("e_origin_uri", eventOriginUri);
            agentChatFragment.setArguments(args);
            showPopupFragment(agentChatFragment, "AgentChatFragment", true);
        } else {
            openChatWebView(chatWebViewUrl, quote.id, requestedTrip.id, quote.user.id);
        }
    }

    /**
     * The body is empty: the call exists for its annotations, which name the event Itinerary
     * Viewed, mark the trip and quote as event objects and map the last three arguments to named
     * parameters.
     */
    @TrackEvent(name = "Itinerary Viewed")
    private void onItinearyViewed(
            @EventObject RequestedTrip requestedTrip,
            @EventObject Quote mQuote,
            @EventParam(name = "category") String itinearyType,
            @EventParam(name = "event_origin_uri") String lastPageOriginUri,
            @EventParam(name = "page_fullname") String screenName) {

    }
}
