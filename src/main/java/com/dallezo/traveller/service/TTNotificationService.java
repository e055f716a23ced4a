/*
 * Builds and posts app notifications on a JobIntentService worker thread. The two static entry
 * points wrap either a JSON push message string or a parcelled Comment into an intent with its own
 * action, and enqueue it under job id 101. onHandleWork dispatches on that action and builds a
 * NativePushDataParser for either path. It then calls handleGroupedNotifications, which may post a
 * group summary or inbox notification first. Finally it posts the built notification under the tag
 * picked by getNotificationTag. Any exception on either path is printed and the work item ends
 * without posting.
 */
package com.dallezo.traveller.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.dallezo.traveller.QuoteViewActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.push.NativePushDataParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.NotificationHelper;
import org.parceler.Parcels;

/**
 * A {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * Helper methods are provided for creating an intent for different actions on this
 * service.
 */
public class TTNotificationService extends JobIntentService {

  /**
   * These two actions are the only keys onHandleWork checks; an intent with any other action, or
   * none, does nothing.
   */
  private final static String ACTION_SHOW_NOTIFICATION = "com.dallezo.traveller.service.show_notification";
  private final static String ACTION_SHOW_COMMENT_NOTIFICATION = "com.dallezo.traveller.service.show_comment_notification";

  /**
   * One extra key carries a String for the show-notification action and a Parcelable for the
   * comment action, so the action decides how it is read.
   */
  private final static String EXTRA_NOTIFICATION_DATA = "notification_data";

  public TTNotificationService() {
  }

  /**
   * JobIntentService requires one job id per service class, so every enqueue for this service uses
   * 101.
   */
  static void enqueueNotification(Context context, Intent work) {
    enqueueWork(context, TTNotificationService.class, 101, work);
  }

  @Override
  protected void onHandleWork(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_SHOW_NOTIFICATION.equals(action)) {
        String notificationMessage = intent.getStringExtra(EXTRA_NOTIFICATION_DATA);
        try {
          // JSONObject throws on a null or malformed message; the catch below then skips posting
          // entirely.
          NativePushDataParser dataParser = new NativePushDataParser(getApplicationContext(), new JSONObject(notificationMessage));
          // Grouping runs before the child is built, so any group summary is posted ahead of the
          // notification it summarises.
          boolean isGroupingEnabled = handleGroupedNotifications(dataParser);
          Notification notification = dataParser.buildNotification();
          // A null result posts nothing, although a summary from the step above may already be
          // showing.
          if (notification != null) {
            NotificationHelper.postNotification(getApplicationContext(), getNotificationTag(dataParser, isGroupingEnabled), notification,
                    dataParser.getChannelId(), dataParser.getGroupKey());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (ACTION_SHOW_COMMENT_NOTIFICATION.equals(action)) {
        // The comment path builds the parser from the Comment's fields and a ready-made intent
        // instead of parsing JSON.
        Comment comment = Parcels.unwrap(intent.getParcelableExtra(EXTRA_NOTIFICATION_DATA));
        try {
          final Context context = getApplicationContext();
          Intent commentIntent = new Intent(context, QuoteViewActivity.class);
          // Trip and quote ids are passed as strings, and the sub category as the ordinal of
          // COMMENT_ADDED.
          commentIntent.putExtra("trip_id", String.valueOf(comment.tripId));
          commentIntent.putExtra("quote_id", String.valueOf(comment.commentableId));
          commentIntent.putExtra("from_notif", true);
          commentIntent.putExtra("sub_category", NativePushDataParser.PushCategory.COMMENT_ADDED.ordinal());
          // The request code is derived from the trip and quote, so each Reply action keeps the
          // extras of its own trip and quote.
          final int replyRequestCode = (String.valueOf(comment.tripId) + "_" + String.valueOf(comment.commentableId)).hashCode();
          final PendingIntent replyPendingIntent = PendingIntent.getActivity(getApplicationContext(), replyRequestCode, commentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
          NotificationCompat.Action replyAction = new NotificationCompat.Action(R.drawable.ic_action_reply, "Reply", replyPendingIntent);
          // The list holds just the Reply action, which opens the same QuoteViewActivity intent as
          // the notification body.
          List<NotificationCompat.Action> actions = new ArrayList<>(1);
          actions.add(replyAction);
          NativePushDataParser parser = new NativePushDataParser(getApplicationContext(), comment.commentableId
                  , NativePushDataParser.PushCategory.COMMENT_ADDED.getDisplayTitle(),
                  comment.comment, NativePushDataParser.PushCategory.COMMENT_ADDED, commentIntent,
                  actions);
          boolean isGroupingEnabled = handleGroupedNotifications(parser);
          // Unlike the JSON path, the built notification goes to postNotification without a null
          // check.
          NotificationHelper.postNotification(getApplicationContext(), getNotificationTag(parser, isGroupingEnabled), parser.buildNotification(),
                  parser.getChannelId(), parser.getGroupKey());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Starts this service to perform action ACTION_SHOW_NOTIFICATION with the given parameters. If
   * the service is already performing a task this action will be queued.
   */
  public static void showNotification(Context context, String message) {
    Intent intent = new Intent(context, TTNotificationService.class);
    intent.setAction(ACTION_SHOW_NOTIFICATION);
    intent.putExtra(EXTRA_NOTIFICATION_DATA, message);
    enqueueNotification(context, intent);
  }

  public static void showCommentNotification(final Context context, final Comment comment) {
    final Intent intent = new Intent(context, TTNotificationService.class);
    intent.setAction(ACTION_SHOW_COMMENT_NOTIFICATION);
    intent.putExtra(EXTRA_NOTIFICATION_DATA, Parcels.wrap(comment));
    enqueueNotification(context, intent);
  }

  /**
   * With grouping off globally, the parser's tag is always used. With grouping on, the numeric
   * notification id becomes the tag only when the page already has more than one event, so each
   * grouped child gets a distinct tag. For example, grouping on, two events and id 42 give tag
   * "42"; one event gives the parser tag.
   */
  private String getNotificationTag(NativePushDataParser dataParser, boolean isGroupingEnabled) {
    if (!NativePushDataParser.isGroupingEnabled()) {
      return dataParser.getTag();
    } else {
      return isGroupingEnabled ? String.valueOf(dataParser.getNotificationId()) : dataParser.getTag();
    }
  }

  /**
   * Looks up the page events stored under the parser's tag. If grouping is on and there are at
   * least two, it posts a group summary. If grouping is off and the style is InboxStyle, it posts
   * the inbox notification instead. The result is true for two or more events whether or not
   * grouping is on; a null list or one with fewer than two entries gives false.
   */
  private boolean handleGroupedNotifications(NativePushDataParser dataParser) {
    List<String> groupedEvents = TravellerApplication.getInstance().getPageEvents(dataParser.getTag());
    if (NativePushDataParser.isGroupingEnabled()) {
      if (groupedEvents != null && groupedEvents.size() > 1) {
        // post group summary notification
        Notification notification = buildGroupSummary(dataParser.getTag(), null, dataParser.getChannelId());
        NotificationHelper.postNotification(getApplicationContext(), dataParser.getTag(), notification, dataParser.getChannelId(), dataParser.getGroupKey());
      }
    } else {
      if (dataParser.getStyle() instanceof NotificationCompat.InboxStyle) {
        NotificationHelper.postInboxNotification(getApplicationContext(), dataParser.getTag());
      }
    }
    return groupedEvents != null && groupedEvents.size() > 1;
  }


  /**
   * The summary carries only the group-summary flag, the page name as its group key and the small
   * icon.
   */
  private Notification buildGroupSummary(String pageName, String content, String channelId) {
    return new NotificationCompat.Builder(getApplicationContext(), channelId)
            .setGroupSummary(true)
            .setGroup(pageName)
            .setSmallIcon(R.drawable.ic_notification)
            .build();
  }
}
