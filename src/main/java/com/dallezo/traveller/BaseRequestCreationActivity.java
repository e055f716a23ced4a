/*
 * Passes date choices from a calendar back into the request-form fragment that asked for them, and
 * builds the intent deep links use to open request creation. onDatesSelected finds the first
 * RequestForm1Fragment or ReqSlider1Fragment among the activity's fragments. It hands the bundle
 * to a child chosen by "target_fragment": 1 goes to the "1_days" package fragment, 2 to the
 * "ReqDateInputFrag" date input. makeRequestCreation chooses the form or slider screen from a
 * remote config string.
 */
package com.dallezo.traveller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallezo.traveller.app.AppDeepLink;
import com.dallezo.traveller.app.WebDeepLink;
import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.CustomPackageFragment;
import com.dallezo.traveller.ui.ReqDateInputFragment;
import com.dallezo.traveller.ui.RequestForm1Fragment;
import com.dallezo.traveller.ui.slider.ReqSlider1Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

import unnamed.RemoteConfig;

public class BaseRequestCreationActivity extends BaseActivity implements CalendarFragment.DatesListener {

    @Override
    public void onDatesSelected(Bundle args) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof RequestForm1Fragment
                    || fragment instanceof ReqSlider1Fragment) {
                // Any other target value is ignored, and the loop still stops at this fragment.
                int targetFragment = args.getInt("target_fragment");
                if (targetFragment == 1) {
                    CustomPackageFragment customPackageFragment =
                            (CustomPackageFragment) fragment.getChildFragmentManager().findFragmentByTag("1_days");
                    if (customPackageFragment != null) {
                        customPackageFragment.restoreDates(args);
                    }
                } else if (targetFragment == 2) {
                    ReqDateInputFragment reqDateInputFragment =
                            (ReqDateInputFragment) fragment.getChildFragmentManager().findFragmentByTag("ReqDateInputFrag");
                    if (reqDateInputFragment != null) {
                        reqDateInputFragment.restoreState(args);
                    }
                }
                // Only the first matching host fragment is handled.
                break;
            }
        }
    }

    /**
     * Get request creation intent
     * @return deeplink target class intent
     */
    @AppDeepLink("/requested_trips/new")
    @WebDeepLink("/requested_trips/new")
    public static Intent makeRequestCreation(Context context, Bundle deeplinkingBundle) {
        // Only the exact value "form" selects the form screen; any other value selects the slider.
        Class<?> activityClass = RemoteConfig.getInstance().getString("request_create_screen").equals("form")
                ? RequestCreationActivity.class
                : SliderReqCreationActivity.class;
        Intent intent = new Intent(context, activityClass);
        // Deep link extras are copied first, so the fixed extras below overwrite any with the same
        // keys.
        intent.putExtras(deeplinkingBundle);
        intent.putExtra("is_creating_new", true);
        // Empty segment properties and destination list are wrapped so the target screen receives
        // non-null parcels.
        intent.putExtra("ARG_SEGMENT_PROP", Parcels.wrap(new HashMap<String, Object>()));
        intent.putExtra("arg_destination", Parcels.wrap(new ArrayList<Destination>()));
        return intent;
    }

}
