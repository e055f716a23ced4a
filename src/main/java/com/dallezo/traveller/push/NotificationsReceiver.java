package com.dallezo.traveller.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.dallezo.traveller.app.TravellerApplication;

import unnamed.NotificationHelper;

/**
 * Receives a push notification's delete intent and its call actions (action
 * com.dallezo.agentnotifier.action.clear). The messages stacked under the notification's tag go
 * with it; a call action also takes the notification down and opens the dialer on the number.
 */
public class NotificationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.dallezo.agentnotifier.action.clear".equals(intent.getAction())) {
            return;
        }
        String tag = intent.getStringExtra("arg_noti_tag");
        TravellerApplication.getInstance().getPageEvents(tag).clear();

        String phoneNumber = intent.getStringExtra("arg_phone_number");
        if (!TextUtils.isEmpty(phoneNumber)) {
            // A grouped notification is posted under its own id rather than the tag.
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.cancel(tag, NotificationHelper.NOTIFICATION_ID);
            manager.cancel(String.valueOf(intent.getLongExtra("noti_id", 0)), NotificationHelper.NOTIFICATION_ID);

            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial);
        }
    }
}
