package com.dallezo.traveller.ui;

import android.support.v4.app.DialogFragment;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.MAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's dialogs: the page name for tracking, and dialogs opened from a dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /** The page name the opener passed as e_screen_name, else the host screen's. */
    public String getScreenName() {
        String name = getArguments() == null ? null : getArguments().getString("e_screen_name");
        if (name == null && getActivity() instanceof BaseActivity) {
            name = ((BaseActivity) getActivity()).getPageFullName();
        }
        return name != null ? name : Autils.pageFullName(getClass().getSimpleName());
    }

    /** An error the user met in the dialog, such as a rejected input. */
    public void errorEvent(String event, String originUri, String pageFullName, String message, String category) {
        Map<String, Object> props = new HashMap<>();
        props.put("event_origin_uri", originUri);
        props.put("page_fullname", pageFullName);
        props.put("error_msg", message);
        props.put("error_category", category);
        MAnalytics.create().setSegment(true).trackEvent(event, props);
    }

    public void showDialogFragment(DialogFragment fragment, String tag) {
        fragment.show(getChildFragmentManager(), tag);
    }
}
