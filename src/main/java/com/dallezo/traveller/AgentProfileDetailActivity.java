/*
 * Shows an agent's profile for one quote and a popup that holds an in-app chat with the agent or,
 * when that chat is turned off, hands off to a web chat. onCreate reads the trip id, requested
 * trip and quote from the intent; if the quote is missing or the trip id is -1 or lower, the popup
 * is never set up and onResume skips chat setup as well. popupFragmentTag is the shared state that
 * marks the popup as open: showFragment sets it, hidePopupFragment clears it, and the back key, a
 * tap on the popup backdrop and the chat button each close the popup while it is set. Callbacks
 * from the profile fragment route to the chat button, the callback dialog or the phone dialer.
 */
package com.dallezo.traveller;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.AgentProfileDetailFragment;
import com.dallezo.traveller.ui.quoteDetail.AgentInfoModel;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import org.parceler.Parcels;

public class AgentProfileDetailActivity extends CommentActivity implements View.OnClickListener, AgentInfoModel.OnAgentInfoClickListener {

    private RequestedTrip requestedTrip;
    private Quote quote;
    /**
     * -1 means no trip; any value of -1 or lower disables the popup and the chat.
     */
    private int tripId2 = -1;
    private AgentChatFragment chatFragment;
    private LinearLayout popupContainer;
    private Toolbar toolbar;
    private String popupFragmentTag;
    private RelativeLayout popupLayout;
    protected View chatButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(Autils.pageFullName("Agent Profile Page"));
        setContentView(R.layout.activity_agent_profile_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.btn_agent_profile);
        getSupportActionBar().setTitle(R.string.btn_agent_profile);

        tripId2 = getIntent().getIntExtra("trip_id", -1);
        requestedTrip = Parcels.unwrap(getIntent().getParcelableExtra("requested_trip"));
        quote = Parcels.unwrap(getIntent().getParcelableExtra("quote"));
        // Returning here leaves popupLayout, popupContainer and chatButton unassigned, which is
        // why onResume repeats the same check.
        if (quote == null || tripId2 <= -1) {
            return;
        }

        findViewById(R.id.popup_container).setVisibility(View.VISIBLE);
        popupLayout = (RelativeLayout) findViewById(R.id.popup_container);

        popupContainer = (LinearLayout) findViewById(R.id.chat_fragment_container);
        popupContainer.setOnClickListener(this);
        // Restoring the tag after recreation lets the back key and the chat button treat the popup
        // as still open.
        if (savedInstanceState != null) {
            popupFragmentTag = savedInstanceState.getString("PopupFragmentTag", null);
        }

        setupPopupLayout();
        // Only added on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, AgentProfileDetailFragment.newInstance(getIntent().getExtras(), getPageName()), "AgentProfileDetailFragment")
                    .commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (quote == null || tripId2 <= -1) {
            return;
        }

        // Runs on every resume, not only on the first start.
        initChatWithAgent(requestedTrip, quote, false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still falls through to super for the return value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(AgentChatFragment f, String tag, boolean isChatFragment) {
        // Set before the transaction; this tag is what onBackPressed and onClick check to decide
        // whether the popup is open.
        popupFragmentTag = tag;

        // The arguments bundle is changed in place, so a reused chat fragment gets the current
        // name without being rebuilt.
        Bundle args = f.getArguments();
        if (args == null) {
            args = new Bundle();
            f.setArguments(args);
        }
        // Falls back to the display name when the full name is empty.
        String name = UtilFunctions.getFullName(quote.user);
        if (TextUtils.isEmpty(name)) {
            name = UtilFunctions.getDisplayName(quote.user);
        }
        args.putString("user_name", name);

        getSupportFragmentManager().beginTransaction().replace(R.id.chat_fragment_container, f, tag).commit();

        // The chat fills the container edge to edge; any other fragment gets side padding from the
        // padding_top dimension.
        if (isChatFragment) {
            popupContainer.setPadding(0, 0, 0, 0);
        } else {
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_top);
            popupContainer.setPadding(padding, 0, padding, 0);
        }

        showChatHead(popupLayout, f);

        // Making the backdrop clickable routes taps on it to the popup_container case in onClick,
        // which closes the popup.
        popupLayout.setOnClickListener(this);
        popupLayout.setClickable(true);
        popupLayout.setFocusable(true);
    }

    private void setupPopupLayout() {
        chatButton = findViewById(R.id.chat_button);
        chatButton.setOnClickListener(this);

        // Places the popup container right below the chat button once its height is known.
        popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) popupContainer.getLayoutParams();
                // For example a 48 px chat button pushes the container 48 px down, so it opens
                // just under the button.
                layoutParams.topMargin = chatButton.getHeight();
                popupContainer.setLayoutParams(layoutParams);
                // Removed after the first pass so later layouts do not reset the margin.
                removeGlobalLayoutListener(popupLayout, this);
            }
        });
    }

    @TargetApi(16)
    public static void removeGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older removeGlobalOnLayoutListener exists; @TargetApi keeps lint
        // quiet about the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void hidePopupFragment(String tag) {
        // If no fragment matches the tag, the tag is still cleared and the backdrop made
        // unclickable, so the open state always resets.
        Fragment chatFragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (chatFragment != null) {
            hideChatHead(popupLayout, chatFragment);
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
        // The persistable variant stores the same tag so either save path keeps the popup state.
        outState.putString("PopupFragmentTag", popupFragmentTag);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open popup; only a second one leaves the activity.
        if (popupFragmentTag != null) {
            hidePopupFragment(popupFragmentTag);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_container:
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                }
                break;

            case R.id.chat_button:
                // The chat button toggles: it closes an open popup instead of reopening it.
                if (popupFragmentTag != null) {
                    hidePopupFragment(popupFragmentTag);
                    return;
                }

                // The origin URI joins "Quote" with the quote id, so the event records which quote
                // the chat was opened from.
                String eventOriginUri = Autils.buildEventOriginUri(getPageName(), "",
                        Autils.joinWithSlash("Quote", quote.id), "");
                openChatWindow(requestedTrip, quote, eventOriginUri, getPageName(), chatWebViewUrl);
                break;
        }
    }

    @Override
    public void onTripClicked(int tripId1) {

    }

    @Override
    public void onQuoteSelected(Quote quote, RequestedTrip requestedTrip) {

    }


    @Override
    public void onAgentProfileClicked(User agent) {
        // Reuses the chat button's toggle, so tapping the agent while the popup is open closes it.
        chatButton.performClick();
    }

    @Override
    public void onSupportClicked() {
        showRequestCallBackDialog(requestedTrip);
        // The dialog is shown first and the callback event follows with an "Agent Info" origin.
        String eventOriginUri = Autils.buildEventOriginUri(getPageName(), "Agent Info", "", "");
        onRequestCallbackInitiated(requestedTrip, quote, eventOriginUri, getPageName());
    }

    @Override
    public void onPhoneCallRequested(String phoneNumber) {
        // ACTION_DIAL only fills the number into the dialer; the user still places the call, so no
        // call permission is needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
        String eventOriginUri = Autils.buildEventOriginUri(getPageName(), "Agent Info", "", "");
        onCallInitiated(requestedTrip, quote, eventOriginUri, getPageName());
    }


    @TrackEvent(value = "Quote Comment Clicked")
    private void openChatWindow(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
                                @EventParam(value = "event_origin_uri") String eventOriginUri,
                                @EventParam(value = "page_fullname") String screenName,
                                String url) {
        // rtmsChatEnabled chooses between the in-app chat fragment and the web chat.
        if (rtmsChatEnabled) {
            // Built once and reused for the activity's lifetime, so its trip, quote and origin URI
            // stay as they were at the first open.
            if (chatFragment == null) {
                Bundle args = new Bundle();
                args.putInt("trip_id", requestedTrip.id);
                args.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
                args.putParcelable("quote", Parcels.wrap(quote));
                args.putBoolean("arg_agent_online", agentOnline);
                args.putString("e_screen_name", getPageName());
                args.putString("e_origin_uri", eventOriginUri);
                chatFragment = AgentChatFragment.newInstance(args);

            }

            showFragment(chatFragment, "AgentChatFragment", true);
        } else {
            // The web chat gets the URL plus the quote id, trip id and the quote user's id.
            openWebChat(url, quote.id, requestedTrip.id, quote.user.id);
        }


    }

    @TrackEvent(value = "Call Us Clicked", priority = 100)
    private void onCallInitiated(@EventObject RequestedTrip requestedTrip, @EventObject Quote quote,
                                 @EventParam(value = "event_origin_uri") String eventOriginUri,
                                 @EventParam(value = "page_fullname") String screenName) {
        // Only tracked through the @TrackEvent annotation.
    }


    @TrackEvent(value = "Call Request Clicked")
    private void onRequestCallbackInitiated(@EventObject RequestedTrip requestedTrip,
                                            @EventObject Quote quote,
                                            @EventParam(value = "event_origin_uri") String eventOriginUri,
                                            @EventParam(value = "page_fullname") String screenName) {
        // Only tracked through the @TrackEvent annotation.
    }
}
