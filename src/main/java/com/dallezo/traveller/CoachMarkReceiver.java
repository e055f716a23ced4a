/*
 * Handles the coach mark update broadcast for its owning activity by showing the lead button coach
 * mark, or by setting coachMarkPending. It acts only while the stored shown count is below 1. It
 * shows the mark when the remote flag is on, the activity is visible, no coach mark is already
 * showing and canShowCoachMark allows it.
 */
package com.dallezo.traveller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import unnamed.RemoteConfig;

class CoachMarkReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    CoachMarkReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug("BaseActivity", "onReceive");
        switch (intent.getAction()) {
            case "com.dallezo.action.coach_mark_update":
                boolean leadCoachMark = RemoteConfig.getInstance().getBoolean("lead_btn_coach_mark");
                int value = PrefUtils.getCount(activity.getActivityContext(), "KEY_COACH_MARK_IS_SHOWN");
                // Once the count reaches 1, nothing happens, not even a pending flag.
                if (value < 1) {
                    if (activity.isActivityVisible && !activity.coachMarkHelper.isShowing() && leadCoachMark && activity.canShowCoachMark()) {
                        activity.showCoachMark(activity.getResources().getString(R.string.leads_coach_mark_header),
                                activity.getResources().getString(R.string.leads_coach_mark_text));
                    } else {
                        // Set whenever any show condition fails, including when the remote flag is
                        // off.
                        activity.coachMarkPending = true;
                    }
                }
                break;
        }
    }
}
