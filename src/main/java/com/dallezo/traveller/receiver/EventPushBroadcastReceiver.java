/*
 * Hands the data URI of each broadcast it receives, which can be null, to
 * UtilityService.enqueueUriEvent for processing.
 */
package com.dallezo.traveller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallezo.traveller.service.UtilityService;
import com.dallezo.traveller.utils.LogUtils;

public class EventPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("AlarmReceiver :", "In alarmBroadcast receiver");
        UtilityService.enqueueUriEvent(context, intent.getData());
    }

}
