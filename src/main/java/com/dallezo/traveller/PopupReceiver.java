/*
 * On the show popup broadcast, shows the owning activity's popup if the app is in the foreground,
 * and otherwise records it in popupPending.
 */
package com.dallezo.traveller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallezo.traveller.utils.LogUtils;

class PopupReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    PopupReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case "com.dallezo.action.show_popup":
                // Checks the static app-wide foreground flag, not this activity's own visibility.
                if (BaseActivity.isAppInForeground) {
                    LogUtils.debug("BaseActivity", "onReceivePopUp");
                    activity.showPopup();
                } else {
                    activity.popupPending = true;
                }
                break;
        }
    }
}
