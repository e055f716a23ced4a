/*
 * Shows a quote's hotel list in a fragment and, when the intent carries a quote and a trip with a
 * non-negative id, layers an agent-chat popup over it. onCreate adds the list fragment once,
 * styles the toolbar and wires the anchor view and overlay; taps on the anchor or chat button then
 * log an analytics event and open or close the chat through showPopupFragment and
 * hidePopupFragment. popupFragmentTag holds the open or closed state: back presses and taps read
 * it, and it survives recreation through the saved state. Leaving with back hands the fragment's
 * current hotel list to the caller as the result.
 */
package com.dallezo.traveller;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallezo.traveller.model.ChatWindowOpenEvent;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.QuoteAccommodationFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class QuoteAccommodationActivity extends CommentActivity implements View.OnClickListener {

    /**
     * Starts at -1 so the popup setup in onCreate and the comment sync in onPostCreate run only
     * after a non-negative trip id has been read from the intent.
     */
    private int tripId = -1;

    private RequestedTrip requestedTrip;
    private Quote quote;
    private RelativeLayout popupLayout;
    private LinearLayout fragmentContainer;
    private AgentChatFragment agentChatFragment;
    /**
     * Header above the chat popup; its height becomes the container's top margin, and tapping it
     * toggles the chat.
     */
    protected View anchorView;

    // In order to differentiate between different fragments that we display in this activity
    private String popupFragmentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_accommodation);
        setScreenName(Autils.pageFullName("Quote Hotels List Page"));
        // The fragment manager re-creates added fragments after recreation, so adding only on a
        // fresh start keeps a single list fragment under the tag that onBackPressed looks up.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, QuoteAccommodationFragment.newInstance(getIntent().getExtras()),
                    "QuoteAccDetailFragment").commit();
        }

        // Only styles the toolbar and routes its navigation arrow to onBackPressed, so the arrow
        // follows the same popup-first back logic.
        onSupportClicked();

        // requestedTrip is dereferenced on the next line, so the launching intent must carry a
        // requested_trip extra.
        requestedTrip = (RequestedTrip) Parcels.unwrap(getIntent().getParcelableExtra("requested_trip"));
        tripId = requestedTrip.id;
        quote = (Quote) Parcels.unwrap(getIntent().getParcelableExtra("quote"));

        // The popup views are fetched only here, so popupLayout and fragmentContainer stay null
        // when the intent has no quote.
        if (quote != null && tripId > -1) {
            findViewById(R.id.popup_layout).setVisibility(View.VISIBLE);
            popupLayout = (RelativeLayout) findViewById(R.id.popup_layout);
            fragmentContainer = (LinearLayout) findViewById(R.id.frame_container);
            // A click listener makes the container consume taps, so touches inside the chat never
            // reach the overlay's dismiss case in onClick; its id matches no case there.
            fragmentContainer.setOnClickListener(this);
            if (savedInstanceState != null) {
                // Restores whether the chat was open, so back and overlay taps still close it
                // after recreation.
                popupFragmentTag = savedInstanceState.getString("PopupFragmentTag", null);
            }
            setupPopupLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chat connection is started on every resume and paired with sendDetachMessage in
        // onStop, both only when a quote and trip are present.
        if (this instanceof CommentActivity && quote != null && requestedTrip != null) {
            initChatWithAgent(requestedTrip, quote, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this instanceof CommentActivity && quote != null && requestedTrip != null) {
            sendDetachMessage();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (quote != null && tripId > -1) {
            requestCommentSync(quote.id, tripId);
        }
    }

    private void onSupportClicked() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.back_button_on_orange);
            toolbar.setBackgroundResource(R.drawable.orange_gradient);
            String hotelList = getIntent().getStringExtra("heading_view");
            // A missing or empty heading_view extra leaves the toolbar's existing title.
            if (!TextUtils.isEmpty(hotelList)) {
                toolbar.setTitle(hotelList);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first, so leaving while the chat shows takes two presses.
        if (popupFragmentTag != null) {
            hidePopupFragment(popupFragmentTag);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag("QuoteAccDetailFragment");
            if (f != null) {
                List<QuoteHotelList> list = ((QuoteAccommodationFragment) f).hotelList;
                // Reuses the launching intent as the result, so the caller gets its original
                // extras back plus the list as the fragment now holds it, wrapped under
                // arg_hotel_list.
                Intent intent = getIntent();
                intent.putExtra("arg_hotel_list", Parcels.wrap(list));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The anchor and chat button toggle the chat: one tap opens it, the next closes it; a tap
        // on the overlay only closes it.
        switch (view.getId()) {
            case R.id.popup_layout:
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                }
                break;
            case R.id.anchor_view:
            case R.id.btn_chat: {
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                } else {
                    ChatWindowOpenEvent chatOpenEvent = UtilFunctions.buildChatWindowEvent(view, getScreenName(), quote);
                    trackAndOpenAgentChat(requestedTrip, quote, chatOpenEvent.eventName, chatOpenEvent.eventOriginUri, getScreenName(), chatOpenEvent.requestedSrc);
                }
            }
            break;
        }
    }

    /**
     * Logs the chat-open event, then shows the chat in the popup. Attributes merge in order, so a
     * quote key replaces the same trip key and the two explicit keys replace both.
     */
    private void trackAndOpenAgentChat(RequestedTrip requestedTrip, Quote quote, String eventName, String eventOriginUri, String screenName, int requestedSrc) {
        HashMap<String, Object> attr = new HashMap<>();
        attr.putAll(requestedTrip.getTrackableAttributes());
        attr.putAll(quote.getTrackableAttributes());
        attr.put("event_origin_uri", eventOriginUri);
        attr.put("page_fullname", screenName);
        MAnalytics.create()
                .setSegment(true)
                .setCleverTap(true)
                .trackEvent(eventName, attr);

        // The fragment is built once and reused; trip, quote, agentOnline and screen name are
        // fixed at the first open, while the request source and origin URI below are refreshed on
        // each open.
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
    }

    private void showPopupFragment(AgentChatFragment fragment, String fragTag, boolean needWrapContent) {
        // Setting the tag first is what routes later back presses and overlay taps to
        // hidePopupFragment.
        popupFragmentTag = fragTag;
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        // Falls back to the display name when the quote user's full name is empty.
        String name = UtilFunctions.getFullName(quote.user);
        args.putString("user_name", TextUtils.isEmpty(name) ?
                UtilFunctions.getDisplayName(quote.user) : name);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_container, fragment, fragTag)
                .commit();
        // The only caller passes true, so the chat fills the container; false would add
        // R.dimen.space_20dp of padding on left and right.
        if (needWrapContent) {
            fragmentContainer.setPadding(0, 0, 0, 0);
        } else {
            int margin = getResources().getDimensionPixelSize(R.dimen.space_20dp);
            fragmentContainer.setPadding(margin, 0, margin, 0);
        }
        showChatHead(popupLayout, fragment);
        // A clickable overlay lets taps outside the container reach onClick's popup_layout case,
        // which closes the chat.
        popupLayout.setOnClickListener(this);
        popupLayout.setClickable(true);
        popupLayout.setFocusable(true);
    }

    private void setupPopupLayout() {
        anchorView = findViewById(R.id.anchor_view);
        anchorView.setOnClickListener(this);
        // Before the first layout pass the anchor reports a height of 0, so the margin is set in a
        // layout callback; an anchor 56 px tall pushes the container down 56 px. The listener then
        // removes itself so this runs once.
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
        // Below API 16 only the deprecated removeGlobalOnLayoutListener exists; 16 and up use its
        // replacement.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void hidePopupFragment(String fragTag) {
        // The fragment stays in the manager and is only hidden through hideChatHead; the open
        // state is cleared even if no fragment has the tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragTag);
        if (fragment != null) {
            hideChatHead(popupLayout, fragment);
        }
        popupFragmentTag = null;
        // Turning clicks off stops the hidden overlay from catching taps meant for the list
        // beneath.
        popupLayout.setClickable(false);
        popupLayout.setFocusable(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written in both overloads so the open state is saved whichever one the platform calls.
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }
}
