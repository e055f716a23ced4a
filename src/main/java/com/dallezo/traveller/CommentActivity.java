/*
 * Base activity for screens that chat with a travel agent about a quote, linking a bound
 * CommentService, the sync adapter and the chat-head UI. initChatWithAgent records the agent,
 * quote and trip, binds the service, and sends a chat-init message whose replies come back through
 * AgentStatusHandler and are rebroadcast as agent status. Binding follows onStart and onStop, and
 * onPause sends a detach message. Comment syncs are requested through the sync framework, and
 * their active or pending state is forwarded to the AgentChatFragment. It also runs the
 * request-callback dialog, writes local comments to the database, and animates the chat head and
 * its bubble in and out.
 */
package com.dallezo.traveller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SyncStatusObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.dallezo.traveller.account.GenericAccountService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestCallBackDetail;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.service.CommentService;
import com.dallezo.traveller.ui.AgentChatFragment;
import com.dallezo.traveller.ui.CustomDialog;
import com.dallezo.traveller.ui.EditMessageFragment;
import com.dallezo.traveller.ui.RequestCallBackDialog;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.CommentDBInsertAsync;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.CallBackRequest;
import unnamed.EventObject;
import unnamed.EventParam;
import org.parceler.Parcels;
import unnamed.RemoteConfig;
import unnamed.ApiRequest;
import unnamed.SyncRequester;
import unnamed.TrackEvent;

/**
 * setContentView must run before initChatWithAgent, because the chat-head view it caches is what
 * initChatWithAgent checks first.
 */
public class CommentActivity extends BaseActivity implements CustomDialog.Listener {

    /**
     * Together with quoteId and tripId, the value -1 means no chat has been set up yet;
     * sendChatInitMessage and onStart test these against -1 before talking to the service.
     */
    private int agentId = -1;
    private int quoteId = -1;
    private int tripId = -1;
    private String agentChannelName;
    private ChatHeadLayout chatHeadLayout;
    /**
     * Last agent status reported by the service through broadcastAgentStatus.
     */
    protected  boolean agentOnline;
    protected  long agentLastSeen;

    /**
     * Filled from remote config in onCreate.
     */
    protected String chatWebViewUrl = null;
    protected boolean rtmsChatEnabled;


    private Messenger serviceMessenger = null;
    /**
     * Set to true as soon as a bind is requested, not when the connection arrives, so
     * serviceMessenger can still be null while this is true.
     */
    private boolean serviceBound;
    /**
     * Passed as replyTo on every message to the service, so the service's status replies land in
     * AgentStatusHandler.
     */
    private Messenger replyMessenger = new Messenger(new AgentStatusHandler());

    /**
     * Records the reported status, then sends an app-wide broadcast carrying the agent id, online
     * flag and last-seen value so other components can react.
     */
    protected void broadcastAgentStatus(boolean online, long lastScene) {
        agentOnline = online;
        agentLastSeen = lastScene;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dallezo.traveler.action.agent_status_changed");
        broadcastIntent.putExtra("arg_agent_id",agentId);
        broadcastIntent.putExtra("arg_agent_online",online);
        broadcastIntent.putExtra("arg_agent_lastseen",lastScene);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * replies are handled on that thread.
     */
    class AgentStatusHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {

            // Replies with codes 2 and 3 are expected to carry a Bundle in obj holding
            // "last_scene"; code 2 means online, code 3 offline, and any other code is ignored.
            Bundle data = (Bundle)msg.obj;
            switch (msg.what){
                case 2:
                    broadcastAgentStatus(true, data.getLong("last_scene"));
                    break;
                case 3:
                    broadcastAgentStatus(false, data.getLong("last_scene"));
                    break;
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The init message is sent here because, right after bindService, serviceMessenger is
            // still null and sendChatInitMessage would return early.
            serviceMessenger = new Messenger(service);
            serviceBound = true;
            sendChatInitMessage();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // serviceBound is also cleared here, so the next initChatWithAgent or onStart requests
            // a new bind.
            serviceMessenger = null;
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are read once per creation and are not refreshed while the activity lives.
        chatWebViewUrl = RemoteConfig.getInstance().getString("chat_web_view_url");
        rtmsChatEnabled =  RemoteConfig.getInstance().getBoolean("rtms_chat");
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        chatHeadLayout = (ChatHeadLayout) findViewById(R.id.chat_head_layout);
    }

    /**
     * Returns with no effect if the chat-head view is missing, no user is logged in, or quote is
     * null; trip must be non-null, since its id is read without a check.
     */
    public void initChatWithAgent(RequestedTrip trip, Quote quote, boolean requestSync) {
        if (chatHeadLayout == null || getLoggedInUser() == null || quote == null)
            return;

        agentChannelName = quote.user.agentChannelName;
        agentId = quote.user.id;
        quoteId = quote.id;
        tripId = trip.id;

        chatHeadLayout.setQuoteAndTrip(quote,trip);

        if (requestSync)
            requestCommentSync(quote.id,trip.id);

        LogUtils.debug("CommentActivity","initChatWithAgent Channel "+ agentChannelName);

        // The first call binds, and the connection callback then sends the init message; later
        // calls reuse the open connection and send the init at once.
        if (!serviceBound){
            Intent serviceIntent = new Intent(this, CommentService.class);
            bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
            serviceBound = true;
        } else {
            sendChatInitMessage();
        }
    }

    /**
     * Holds whether a comment sync is active or pending, as set by syncStatusObserver;
     * isAgentOnline returns this value.
     */
    private boolean agentOnlineState;
    private Object statusChangeListenerHandle;
    /**
     * The parameters shadow the fields of the same names; a quoteId of -1 or less makes this a
     * no-op.
     */
    public void requestCommentSync(int quoteId, int tripId) {
        if (quoteId > -1){

            // Any earlier listener is removed first, so repeated calls keep only one registered
            // observer.
            if(statusChangeListenerHandle != null){
                ContentResolver.removeStatusChangeListener(statusChangeListenerHandle);
                statusChangeListenerHandle = null;
            }

            // The mask covers both pending and active syncs, so the observer fires when a sync is
            // queued and again when it runs.
            statusChangeListenerHandle = ContentResolver
                    .addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_PENDING
                            | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver);

            Bundle bundle = new Bundle();
            bundle.putInt("trip_id", tripId);
            bundle.putInt("quote_id", quoteId);
            //For comment
            bundle.putBoolean("com.dallezo.main.EXTRA_SYNC_GET_COMMENT", true);
            // The trip and quote ids in the extras tell the sync run which comment thread to
            // fetch.
            SyncRequester.requestSync(GenericAccountService.getAccount(), bundle);
        }
    }

    public void sendChatInitMessage() {
        // Does nothing until the service is connected and initChatWithAgent has set agentId and
        // quoteId.
        if (!serviceBound || serviceMessenger == null || agentId <= -1 || quoteId <= -1)
            return;
        try {
            // Message code 2 starts the chat for this agent, quote and channel, and replyTo routes
            // the service's answers to AgentStatusHandler.
            Bundle bundle = new Bundle(3);
            bundle.putInt("agentId",agentId);
            bundle.putInt("quoteId",quoteId);
            bundle.putString("agentChannelName",agentChannelName);
            Message chatInitMessage = Message.obtain(null, 2);

            chatInitMessage.replyTo = replyMessenger;
            chatInitMessage.obj = bundle;
            serviceMessenger.send(chatInitMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message code 3, with no payload, tells the service that this screen is leaving the
     * foreground; it is sent from onPause.
     */
    public void sendDetachMessage() {
        if (!serviceBound || serviceMessenger == null)
            return;
        try {
            Message detachMessage = Message.obtain(null, 3);

            detachMessage.replyTo = replyMessenger;
            serviceMessenger.send(detachMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebinds only when a chat was set up before the last onStop. The sendChatInitMessage call
        // that follows returns early until the new connection arrives, and onServiceConnected then
        // sends the init.
        if (agentId > -1 && !serviceBound){
            Intent serviceIntent = new Intent(this, CommentService.class);
            bindService(serviceIntent,serviceConnection,BIND_AUTO_CREATE);
            serviceBound = true;
        }
        sendChatInitMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendDetachMessage();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds whenever a binding was requested, even before the messenger arrives; clearing
        // serviceBound lets onStart bind again.
        if (serviceBound){
            unbindService(serviceConnection);
            serviceBound = false;
            serviceMessenger = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The sync status listener is kept until the activity is destroyed, so the syncing flag
        // can change even while the activity is stopped.
        super.onDestroy();
        if(statusChangeListenerHandle != null){
            ContentResolver.removeStatusChangeListener(statusChangeListenerHandle);
            statusChangeListenerHandle = null;
        }
    }

    private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int i) {
            // SyncStatusObserver callbacks can arrive off the main thread, so the fragment update
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Test the ContentResolver to see if the sync adapter is active or pending.
                    // Set the comment syncing state accordingly.

                    if (TextUtils.isEmpty(GenericAccountService.getAccount().name)) {
                        setAgentOnlineState(false);
                    } else {
                        final boolean isSyncActive = ContentResolver.isSyncActive(
                                GenericAccountService.getAccount(), "com.dallezo.traveller.database");

                        final boolean isSyncPending = ContentResolver.isSyncPending(
                                GenericAccountService.getAccount(), "com.dallezo.traveller.database");
                        setAgentOnlineState(isSyncActive || isSyncPending);
                    }
                }
            });
        }
    };

    private CustomDialog requestDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // After recreation, the shown callback dialog is found again by its tag, so onResponse
        // still has a requestDialog to dismiss.
        if (savedInstanceState != null){
            Fragment tag = getSupportFragmentManager().findFragmentByTag("TAG_REQUEST_CALL_BACK");

            if (tag != null && tag instanceof CustomDialog){
                this.requestDialog = (CustomDialog) tag;
            }
        }
    }

    /**
     * Needs a stored user, since its fields are read when the trip has no mobile numbers.
     */
    public void showRequestCallBackDialog(RequestedTrip requestedTrip) {
        User user = PrefUtils.getUser(this);

        // check if phone number is present or not
        if (requestedTrip == null || requestedTrip.phoneNumbers.mobileNos.isEmpty()) {
            // When both country code and number are present, the code and all spaces are stripped;
            // for example code "+1" and number "+1 234 567" give "234567". Otherwise the stored
            // number is passed as is.
            String countryCode = user.countryCode;
            String phoneNumber = user.phoneNumber;
            phoneNumber = (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(user.phoneNumber))
                    ? (phoneNumber) : user.phoneNumber.replace(user.countryCode, "").replace(" ", "").trim();
            showDialogFragment(RequestCallBackDialog.newInstance(
                    phoneNumber, requestedTrip, quoteId, getPageName()), "CustomDialog");
        } else {
            // The option dialog needs both ids, because createRequest sends them with the request.
            if ((tripId <= -1) || (quoteId <= -1)) {
                return;
            }
            Bundle extras = new Bundle();
            // The trip travels in the dialog's extras so that onResponse can unwrap it when
            // building the local comment.
            extras.putParcelable("requested_trip", Parcels.wrap(requestedTrip));
            requestDialog = new CustomDialog.Builder(this, R.array.request_callback_values,
                    getString(R.string.label_call_info), getString(R.string.action_request_callback))
                    .setExtras(extras)
                    .setHints(new int[]{R.array.request_callback_hint_values}).build();
            // This tag is the one onPostCreate looks up after recreation.
            requestDialog.show(getSupportFragmentManager(), "TAG_REQUEST_CALL_BACK");
        }
    }


    /**
     * The trip, origin URI and page name are used only through their annotations, not in the
     * method body.
     */
    @TrackEvent(name = "Call Request Added", priority = 100)
    private void generateRequestCallBackComment(User user, @EventObject RequestedTrip trip,
                                                @EventParam(name = "event_origin_uri") String eventOriginUri,
                                                @EventParam(name = "page_fullname") String fullName) {
        // Builds a local comment marking the call request on the current quote and trip, with the
        // creation time set to now in ISO form.
        Comment comment = new Comment();
        comment.title = EditMessageFragment.CommentPreference.PREF_REQUEST_TO_CALL_COMMENT.getPrefName();
        comment.comment = getString(R.string.request_call_back_text);
        comment.email = user.email;
        comment.commentableId = quoteId;
        comment.commentableType = "Quote";
        comment.userId = user.id;
        comment.tripId = tripId;
        comment.userName = UtilFunctions.getDisplayName(user);
        comment.profilePic = user.picFileName;
        comment.createdAt = DateTimeUtils.formatIsoDate(System.currentTimeMillis());
        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(comment);
        saveCommentsToDb(comments);
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.text_call_request_added),
                Snackbar.LENGTH_LONG).show();
    }

    /**
     * Called by the dialog with a zero-based option index. The option name is that index plus one,
     * so itemNumber 3 gives "request_cta_4", and only that fourth option also sends the user's
     * custom text.
     */
    @Override
    public ApiRequest createRequest(int type, int itemNumber, int subItemNumber, int headerId, String custom, Bundle bundle) {
        RequestCallBackDetail requestCallBackDetail = new RequestCallBackDetail();
        requestCallBackDetail.clickToAction = "request_callback_android";
        requestCallBackDetail.requestCallBackOption = "request_cta_" + (itemNumber + 1);
        String[] requestCallBackOptions = getResources().getStringArray(R.array.request_callback_values);
        String textOption = requestCallBackOptions[itemNumber];
        if((itemNumber+1) == 4) {
            requestCallBackDetail.textOtherOption = custom;
        }
        return new CallBackRequest(tripId, quoteId, requestCallBackDetail);
    }

    @Override
    public void onResponse(int requestCode, APIResponse apiResponse, Bundle extras) {
        // requestDialog must be set here, either by showRequestCallBackDialog or by onPostCreate;
        // extras must hold the wrapped trip under "requested_trip".
        requestDialog.dismiss();
        // The local comment is written before apiResponse.success is checked, so it is added on
        // both outcomes; the snackbar then shows either the success text or the API's error.
        generateRequestCallBackComment(PrefUtils.getUser(this), (RequestedTrip) Parcels.unwrap(extras.getParcelable("requested_trip")),
                Autils.buildEventOriginUri(getPageName(),"Agent Info","",""),getPageName());
        Snackbar.make(findViewById(android.R.id.content),
                apiResponse.success ? getString(R.string.text_request_callback_success) :
                        apiResponse.error, Snackbar.LENGTH_SHORT).show();

    }

    /**
     * Same shape as the callback comment, but with caller-supplied text and ids in place of the
     * stored quoteId and tripId.
     */
    public void addEditInputComment(User user, int tripId, int quoteId, String commentString) {
        Comment comment = new Comment();
        comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName();
        comment.comment = commentString;
        comment.email = user.email;
        comment.commentableId = quoteId;
        comment.commentableType = "Quote";
        comment.userId = user.id;
        comment.tripId = tripId;
        comment.userName = UtilFunctions.getDisplayName(user);
        comment.profilePic = user.picFileName;
        comment.createdAt = DateTimeUtils.formatIsoDate(System.currentTimeMillis());
        ArrayList<Comment> comments = new ArrayList<>();
        comments.add(comment);
        saveCommentsToDb(comments);
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.text_comment_added),
                Snackbar.LENGTH_LONG).show();
    }



    /**
     * Requires a logged-in user for the email. The insert runs as an async task, so this returns
     * before the rows are written.
     */
    public void saveCommentsToDb(List<Comment> comments) {
        CommentDBInsertAsync insertToDbAsync = new CommentDBInsertAsync(getLoggedInUser().email);
        AsyncTaskInstrumentation.execute(insertToDbAsync, comments);
    }

    /**
     * Sends the comment with code 4; there is no guard, so the service must already be connected
     * and serviceMessenger non-null.
     */
    public void sendCommentToService(Comment comment) {
        try {
            Message chatInitMessage = Message.obtain(null,4);
            chatInitMessage.obj = comment;
            serviceMessenger.send(chatInitMessage);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chat head's on-screen position, captured the first time it is shown; hideChatHead uses
     * originY to move it back.
     */
    private int originX, originY;
    private AnimatorSet showAnimator, hideAnimator;

    /**
     * The animators are built once and keep the views and fragment from that first call, so later
     * calls must pass the same container and fragment.
     */
    protected void showChatHead(final RelativeLayout containerLayout, final AgentChatFragment fragment) {
        final View commentsLayout = containerLayout.findViewById(R.id.comments_layout);
        final View chatHeadLayout = containerLayout.findViewById(R.id.chat_head_layout);
        final View chatHeadHead = commentsLayout.findViewById(R.id.chat_head);

        LinearLayout.LayoutParams chatBubbleLayoutParams = (LinearLayout.LayoutParams) chatHeadHead.getLayoutParams();
        int rightMargin = UtilFunctions.dpToPx(this, 20);
        // Lines up the bubble's pointer with the chat head's center. For example, a 60px base
        // margin, a 150px head, a 40px pointer and 10px padding give 60 + 75 - 20 - 10 = 105. The
        // views must already be measured, or the widths count as zero.
        chatBubbleLayoutParams.rightMargin = rightMargin + (chatHeadLayout.getWidth()>>1) - (chatHeadHead.getWidth()>>1) -
                commentsLayout.getPaddingRight();

        chatHeadHead.setLayoutParams(chatBubbleLayoutParams);

        if (showAnimator == null) {

            final Rect parsedRect = new Rect();
            View chatHead = containerLayout.findViewById(R.id.chat_head_layout);
            RelativeLayout.LayoutParams chatBubbleLayoutParam = (RelativeLayout.LayoutParams) chatHead.getLayoutParams();
            // Pinning the head to the parent's top before measuring makes the later move to y = 0
            // and the return to originY agree.
            chatBubbleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            chatHead.setLayoutParams(chatBubbleLayoutParam);

            final View chatBubble = containerLayout.findViewById(R.id.comments_layout);
            chatHead.getGlobalVisibleRect(parsedRect);
            originX = parsedRect.left;
            originY = parsedRect.top;
            // The bubble scales from the chat head's horizontal center along its top edge, so it
            // appears to grow out of the head.
            chatBubble.setPivotX(parsedRect.left + (chatHead.getWidth()) / 2);
            chatBubble.setPivotY(0);

            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(chatHead,"y",0);

            final int moveDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

            Integer colorFrom = getResources().getColor(android.R.color.transparent);
            Integer colorTo = getResources().getColor(R.color.color_accent);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animator) {
                    containerLayout.setBackgroundColor((int) animator.getAnimatedValue());
                }
            });

            showAnimator = new AnimatorSet();
            showAnimator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    // The flag resets on each start, so only a cancel during this run, for example
                    // by hideChatHead, stops the scale-in.
                    cancelled = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (cancelled)
                        return;

                    // The scale-in set is built once, on the first completed move, and reused
                    // after that.
                    if (scaleInAnimator == null) {
                        ObjectAnimator scaleInAnimX = ObjectAnimator.ofFloat(chatBubble, "scaleX", 0f, 1f);
                        ObjectAnimator scaleInAnimY = ObjectAnimator.ofFloat(chatBubble, "scaleY", 0f, 1f);
                        ObjectAnimator scaleInAnimAlpha = ObjectAnimator.ofFloat(chatBubble, "alpha", 0f, 1f);

                        scaleInAnimator = new AnimatorSet();
                        scaleInAnimator.setInterpolator(new OvershootInterpolator(1.2f));
                        scaleInAnimator.playTogether(scaleInAnimX, scaleInAnimY, scaleInAnimAlpha);
                        // The bubble pops in over half the move duration, with a slight overshoot.
                        scaleInAnimator.setDuration(moveDuration>>1);
                        scaleInAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (fragment != null && !fragment.isDetached())
                                    fragment.refreshComments();
                                // On API 22 and below the bubble gets a hardware layer only while
                                // it animates, and is set back to software when the animation
                                // ends.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                                    chatBubble.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                            }
                        });
                    }
                    chatBubble.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        chatBubble.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                    scaleInAnimator.start();
                }
            });
            showAnimator.setDuration(moveDuration);
            showAnimator.setInterpolator(new OvershootInterpolator(0.8f));
            showAnimator.playTogether(colorAnimation,moveAnimator);
        }

        // A running hide is cancelled first, so both sets are not driving the head's y and the
        // background color at once.
        if (hideAnimator != null && hideAnimator.isRunning()){
            hideAnimator.cancel();
        }
        showAnimator.start();
    }

    private AnimatorSet scaleOutAnimator, scaleInAnimator;

    /**
     * Reverses showChatHead: the bubble scales out, the fragment is removed, then the head moves
     * back and the background fades to transparent.
     */
    protected void hideChatHead(final RelativeLayout containerLayout, final Fragment fragment) {


        final View chatBubble = containerLayout.findViewById(R.id.comments_layout);
        if (scaleOutAnimator == null) {
            final View chatHead = containerLayout.findViewById(R.id.chat_head_layout);

            final int moveDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);


            ObjectAnimator scaleOutAnimX = ObjectAnimator.ofFloat(chatBubble, "scaleX", 1f, 0);
            ObjectAnimator scaleOutAnimY = ObjectAnimator.ofFloat(chatBubble, "scaleY", 1f, 0);
            ObjectAnimator scaleOutAnimAlpha = ObjectAnimator.ofFloat(chatBubble, "alpha", 1f, 0);


            scaleOutAnimator = new AnimatorSet();
            scaleOutAnimator.playTogether(scaleOutAnimX, scaleOutAnimY, scaleOutAnimAlpha);
            scaleOutAnimator.setDuration(moveDuration>>1);
            scaleOutAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                        chatBubble.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
                    chatBubble.setVisibility(View.INVISIBLE);
                    // commitAllowingStateLoss lets the removal go through even if the animation
                    // ends after state has been saved. The fragment removed is the one captured on
                    // the first call.
                    getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

                    // hideAnimator is built only after the first scale-out finishes, so until then
                    // showChatHead finds it null and has nothing to cancel.
                    if (hideAnimator == null) {

                        // originY came from a global rect measured from the top of the screen, so
                        // the status bar height is subtracted to give a y inside the container;
                        // for example, 300 minus 72 gives 228.
                        float offsetY = UtilFunctions.getStatusBarHeight(CommentActivity.this);
                        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(chatHead,"y",0, originY - offsetY);
                        moveAnimator.setInterpolator(new OvershootInterpolator(0.8f));

                        Integer colorFrom = getResources().getColor(R.color.color_accent);
                        Integer colorTo = getResources().getColor(android.R.color.transparent);
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animator) {
                                containerLayout.setBackgroundColor((int) animator.getAnimatedValue());
                            }
                        });
                        hideAnimator = new AnimatorSet();
                        hideAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                            }
                        });

                        hideAnimator.setDuration(moveDuration);
                        hideAnimator.playTogether(colorAnimation,moveAnimator);
                    }
                    hideAnimator.start();
                }
            });
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            chatBubble.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        // A running show is cancelled, which also stops its listener from starting the scale-in.
        if (showAnimator != null && showAnimator.isRunning()){
            showAnimator.cancel();
        }
        scaleOutAnimator.start();
    }


    public void onChatHeadExpanded() {
        // Pauses the chat-head view while the chat is open and marks the application's active trip
        // with the current quoteId.
        chatHeadLayout.pause();
        ((TravellerApplication)getApplication()).setActiveTrip(true,quoteId);
    }

    public void onChatHeadCollapsed() {
        // Resumes the chat-head view and clears the active trip using the -1 marker.
        chatHeadLayout.resume();
        ((TravellerApplication) getApplication()).setActiveTrip(false,-1);
    }

    /**
     * Stores the sync flag and passes it to the AgentChatFragment, if one is attached under that
     * tag, as its comments-syncing state.
     */
    protected void setAgentOnlineState(boolean state){
        this.agentOnlineState = state;
        AgentChatFragment agentChatFragment = (AgentChatFragment) getSupportFragmentManager().findFragmentByTag("AgentChatFragment");
        if (agentChatFragment != null){
            agentChatFragment.setCommentsSyncing(state);
        }
    }

    public boolean isAgentOnline() {
        return agentOnlineState;
    }

    /** The agent card's message action opens the chat, as the screen's chat button does. */
    public void onAgentMessageRequested(int quoteId) {
        // The quoteId argument is not used; nothing happens if the layout has no chat button.
        View chatButton = findViewById(R.id.chat_button);
        if (chatButton != null) {
            chatButton.performClick();
        }
    }

    @Override
    public void onLoginLogout() {
        super.onLoginLogout();
        LogUtils.debug("CommentActivity","onLoginLogout");
        // After logout the service connection is dropped, and a later initChatWithAgent binds
        // again once a user is logged in.
        if ( getLoggedInUser() == null){
            if (serviceBound){
                unbindService(serviceConnection);
                serviceBound = false;
            }
        }
    }
}
