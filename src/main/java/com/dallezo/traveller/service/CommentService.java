/*
 * Keeps a realtime connection for trip comments and agent presence, and serves bound clients
 * through a Messenger. Client requests arrive as Messages on one HandlerThread. what 1 (which the
 * service posts to itself in onCreate) connects as the stored user, what 2 registers a client and
 * watches an agent, what 3 unregisters a client, and what 4 sends a comment. Incoming comments on
 * the user's channel are written to the comments provider and may raise a notification. Presence
 * events for the watched agent are relayed to registered clients. agentId, quoteId and isOnline
 * decide whether a comment is published or only saved locally.
 */
package com.dallezo.traveller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.EditMessageFragment;
import com.dallezo.traveller.utils.CommentDBInsertAsync;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BuildFlags;
import unnamed.ConnectionListener;
import unnamed.MessageListener;
import unnamed.PresenceListener;
import unnamed.PublishListener;
import unnamed.RtmsClient;
import unnamed.RtmsConfig;
import unnamed.RtmsError;
import unnamed.RtmsMessages;
import unnamed.RtmsPresence;
import unnamed.TravellerContract;
import com.google.gson.Gson;

public class CommentService extends Service implements ConnectionListener {

    /**
     * Set from the latest presence event for the watched agent; onAgentLeft resets it to false.
     */
    private boolean isOnline;
    /**
     * The agent being watched. A value above 0 means a subscription is made or wanted; onAgentLeft
     * sets it to -1.
     */
    private int agentId;
    /**
     * Together with agentId, this suppresses notifications for comments from that agent on this
     * quote.
     */
    private int quoteId;

    private Messenger messenger;

    /**
     * Loaded in connectPresence; commentListener reads its id as the comment channel, and
     * saveComments reads its email.
     */
    private User user;

    /**
     * Reply-to Messengers of clients that asked for agent presence (what 2). A client's entries are
     * removed on what 3, an entry when a send to it fails. Adding the same one twice keeps both
     * entries.
     */
    private final ArrayList<Messenger> clients = new ArrayList<>();
    private final Gson gson = new Gson();

    private MessageListener commentListener = new MessageListener() {
        @Override
        public void onMessages(List<RtmsMessages.Message> messages) {
            for (RtmsMessages.Message message : messages) {
                // Only messages on the user's own channel, the user id as text, are stored; all
                // others are skipped.
                if (message.channel.equals(String.valueOf(user.id))) {
                    Comment comment = gson.fromJson(message.payload.toString(), Comment.class);
                    comment._id = 0;
                    if (comment.attachmentList.size() > 0) {
                        // drop the local file path of the first attachment
                        comment.attachmentList.get(0).localUrl = null;
                    }
                    getContentResolver().insert(TravellerContract.CommentsContract.CONTENT_URI, comment.getContentValues(comment.tripId));
                    // A notification is skipped only when both ids match the watched pair. With
                    // agentId 7 and quoteId 42, a comment from user 7 on commentable 42 is silent,
                    // while one from 7 on 43 or from 8 on 42 raises a notification.
                    if (comment.userId != agentId || comment.commentableId != quoteId) {
                        TTNotificationService.showCommentNotification(getApplicationContext(), comment);
                    }
                }
            }
        }
    };
    private PresenceListener presenceListener = new PresenceListener() {
        @Override
        public void onPresence(List<RtmsPresence.Event> presenceMessages) {
            for (RtmsPresence.Event presence : presenceMessages) {
                // Presence events for any channel other than the watched agent's are ignored.
                if (presence.channel.equals(String.valueOf(agentId))) {
                    onPresenceChanged(presence);
                }
            }
        }
    };

    private RtmsClient presenceClient;

    private HandlerThread handlerThread;

    private boolean pendingPresence = false;

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.debug("CommentService", "onCreate");

        handlerThread = new HandlerThread("CommentService");
        handlerThread.start();
        // Every Message sent to this Messenger, whether from a client or from the service itself,
        // is handled in order on handlerThread.
        messenger = new Messenger(new MessageHandler(handlerThread.getLooper()));

        // Connecting is queued as what 1 instead of being called directly, so it runs on the
        // handler thread like every later request.
        Message msg = new Message();
        msg.what = 1;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    private void connectPresence() {
        // An open connection is closed before the user is reloaded and a new connection is made.
        if (presenceClient != null && !presenceClient.isDisconnected()) {
            presenceClient.disconnect();
        }

        user = PrefUtils.getUser(this);

        // Without a stored user nothing connects, and presenceClient keeps its earlier value.
        if (user != null) {

            // The connection is identified by the user id and authenticated with the user's stored
            // auth key.
            RtmsConfig config = new RtmsConfig("https://rtms.example/connect/", String.valueOf(user.id),
                    user.pubNubInfo.authKey);

            presenceClient = RtmsClient.getInstance();
            presenceClient.setMessageListener(commentListener);
            presenceClient.setPresenceListener(presenceListener);
            presenceClient.connect(getApplicationContext(), config, this);

            onPresenceReady();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug("TAG", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        LogUtils.debug("TAG", "onRebind");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug("CommentService", "onBind");
        // Clients reach the service only through this Messenger's binder.
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug("CommentService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (presenceClient != null && !presenceClient.isDisconnected()) {
            presenceClient.disconnect();
        }
        // quit() stops the looper, so any Messages still queued are never handled.
        handlerThread.quit();
        super.onDestroy();
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:
                    connectPresence();
                    break;

                case 2:
                    // what 2 expects a Bundle in obj holding agentId, quoteId and
                    // agentChannelName, plus a replyTo Messenger to receive presence updates.
                    Bundle data = (Bundle) msg.obj;
                    int agentId = data.getInt("agentId");
                    int quoteId = data.getInt("quoteId");
                    String agentChannelName = data.getString("agentChannelName");
                    clients.add(msg.replyTo);
                    initAgentPresence(agentId, quoteId, agentChannelName);
                    break;

                case 3:
                    // A client leaves with every entry it registered; the agent is let go only
                    // when no client watches it any more.
                    while (clients.remove(msg.replyTo)) {
                    }
                    if (clients.isEmpty()) {
                        onAgentLeft();
                    }
                    break;

                case 4:
                    // what 4 expects the Comment object itself in obj.
                    publishComment((Comment) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onReconnect() {
        // After a reconnect the agent channel is subscribed again, because initAgentPresence
        // subscribes only while the client is connected.
        if (agentId > 0) {
            presenceClient.subscribe(String.valueOf(agentId));
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onPresenceError() {

    }

    private void onPresenceReady() {

    }

    private void initAgentPresence(int agentId, int quoteId, String agentChannelName) {

        LogUtils.debug("CommentService", "initAgentPresence");

        // The ids are stored even when no subscription is made, so comment filtering and
        // publishComment use them at once.
        this.agentId = agentId;
        this.quoteId = quoteId;

        if (agentId > 0 && presenceClient != null) {
            if (presenceClient.isConnected()) {
                presenceClient.subscribe(String.valueOf(agentId));
            } else {
                // While the client is disconnected the subscription waits; onReconnect subscribes
                // to agentId once the client reconnects.
                pendingPresence = true;
            }
        }
    }

    private void onPresenceChanged(RtmsPresence.Event message) {
        // Any status other than "online" counts as offline.
        isOnline = "online".equals(message.status);
        long lastScene = message.lastSeen;
        notifyClients(isOnline, lastScene);
    }

    private void notifyClients(boolean isOnline, long lastScene) {
        // Walking backwards lets a failed client be removed by index without skipping the entry
        // after it.
        for (int i = clients.size() - 1; i >= 0; i--) {
            try {
                Bundle b = new Bundle(2);
                b.putBoolean("status", isOnline);
                b.putLong("last_scene", lastScene);
                // The reply's what is 2 for online and 3 for offline; its Bundle carries status
                // and last_scene.
                clients.get(i).send(Message.obtain(null, isOnline ? 2 : 3, b));
            } catch (RemoteException e) {
                clients.remove(i);
            }
        }
    }

    private void onAgentLeft() {

        LogUtils.debug("CommentService", "onAgentLeft");

        // Nothing happens when no agent is watched or there is no client. Afterwards, agentId -1
        // makes publishComment save locally and makes onReconnect skip subscribing.
        if (agentId > 0 && presenceClient != null) {
            presenceClient.unsubscribe(String.valueOf(agentId));
            isOnline = false;
            agentId = -1;
            quoteId = -1;
        }
    }

    private void publishComment(Comment comment) {
        String payload = gson.toJson(comment);
        // A comment is published to the agent's channel only while that agent is online. Otherwise
        // it is saved locally with its title set to the PREF_EDIT_INPUT_COMMENT pref name.
        if (isOnline && agentId > 0) {
            try {
                JSONObject json = new JSONObject(payload);
                PublishCallback publishCallback = new PublishCallback(comment);
                // With no presenceClient, the comment is neither published nor saved.
                if (presenceClient != null) {
                    presenceClient.publish(String.valueOf(agentId), json, publishCallback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A payload that cannot be parsed as JSON is saved the same way as a comment sent
                // while the agent is offline.
                List<Comment> commentList = new ArrayList<>(1);
                comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName();
                commentList.add(comment);
                saveComments(commentList);
            }
        } else {
            List<Comment> commentList = new ArrayList<>(1);
            comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName();
            commentList.add(comment);
            saveComments(commentList);
        }

        if (BuildFlags.DEBUG)
            LogUtils.debug("CommentService", "publishComment" + payload);
    }

    public void saveComments(List<Comment> commentList) {
        // Uses the email of the user loaded in connectPresence.
        new CommentDBInsertAsync(user.email).execute(commentList);
    }

    class PublishCallback implements PublishListener {

        private Comment comment;

        public PublishCallback(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onPublishSuccess(String channelId, JSONObject json) {
            // The check uses agentId as it is when the callback runs, so a successful publish is
            // not saved if the watched agent has changed or been cleared in the meantime.
            if (channelId.equals(String.valueOf(agentId))) {
                List<Comment> commentList = new ArrayList<>(1);
                commentList.add(comment);
                saveComments(commentList);
            }
        }

        @Override
        public void onPublishFailure(String channelId, JSONObject json, RtmsError cmError) {
            // A failed publish is saved with the same title marker as a comment sent while the
            // agent is offline.
            List<Comment> commentList = new ArrayList<>(1);
            comment.title = EditMessageFragment.CommentPreference.PREF_EDIT_INPUT_COMMENT.getPrefName();
            commentList.add(comment);
            saveComments(commentList);
        }
    }
}
