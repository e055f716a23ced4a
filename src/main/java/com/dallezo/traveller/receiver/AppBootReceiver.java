/*
 * Forwards every broadcast it receives to UtilityService.enqueueEventRestore, without checking the
 * intent's action.
 */
package com.dallezo.traveller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallezo.traveller.service.UtilityService;

public class AppBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilityService.enqueueEventRestore(context);
    }

}
