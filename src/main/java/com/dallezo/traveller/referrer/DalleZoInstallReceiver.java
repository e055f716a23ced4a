/*
 * Forwards every broadcast it receives, unchanged, to the Adjust SDK's referrer receiver so that
 * library processes it.
 */
package com.dallezo.traveller.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class DalleZoInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A new instance is made for each broadcast, so nothing is kept between calls.
        AdjustReferrerReceiver adjustReceiver = new AdjustReferrerReceiver();
        adjustReceiver.onReceive(context, intent);
    }
}
