package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Posts the app's push notifications. Each is posted under its tag with one fixed id, so a newer
 * notification with the same tag replaces the older one. The tags posted in each group are kept,
 * so that when one inbox notification comes to list the whole group, the group's separate
 * notifications can be taken down.
 */
public final class NotificationHelper {

    public static final int NOTIFICATION_ID = 100;

    private static final Map<String, Set<String>> tagsByGroup = new HashMap<>();

    private NotificationHelper() {
    }

    public static void postNotification(Context context, String tag, Notification notification,
                                        String channelId, String groupKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                // The payload's own channels are made by the push handler; this is the shared one.
                manager.createNotificationChannel(new NotificationChannel(channelId, "General",
                        NotificationManager.IMPORTANCE_HIGH));
            }
        }
        NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, notification);
        synchronized (tagsByGroup) {
            Set<String> tags = tagsByGroup.get(groupKey);
            if (tags == null) {
                tags = new HashSet<>();
                tagsByGroup.put(groupKey, tags);
            }
            tags.add(tag);
        }
    }

    /**
     * Called before the group's inbox notification is posted under the group's own tag: the
     * group's other notifications are removed, as the inbox lists their messages.
     */
    public static void postInboxNotification(Context context, String groupKey) {
        Set<String> tags;
        synchronized (tagsByGroup) {
            tags = tagsByGroup.remove(groupKey);
        }
        if (tags != null) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            for (String tag : tags) {
                if (!tag.equals(groupKey)) {
                    manager.cancel(tag, NOTIFICATION_ID);
                }
            }
        }
    }
}
