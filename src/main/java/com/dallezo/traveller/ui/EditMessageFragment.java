/*
 * Abstract fragment base that reads a trip id from its arguments on creation, maps stored
 * preference names to comment kinds through a nested enum, and hides the soft keyboard before its
 * view is destroyed.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class EditMessageFragment extends BaseFragment{

    private int tripId;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Arguments must be set before creation, because a null bundle throws here; a bundle
        // without "trip_id" gives 0.
        tripId = getArguments().getInt("trip_id", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each constant pairs a preference name with a tag and a display name.
     */
    public enum CommentPreference{
        PREF_EDIT_INPUT_COMMENT("preferences_input_comment", "AgentChatFragment", "Message Sent"),
        PREF_EDIT_CHAT_COMMENT("#chat", "AgentChatFragment", "chat"),
        PREF_REQUEST_TO_CALL_COMMENT("Contact Info shared by traveler", "Request to Call", "Request to Call");

        String prefName;
        String tag;
        String displayName;

        CommentPreference(String prefName, String tag, String displayName)
        {
            this.prefName = prefName;
            this.tag = tag;
            this.displayName = displayName;
        }

        /**
         * Linear scan with exact, case-sensitive matching, so findPrefFromName("#chat") gives
         * PREF_EDIT_CHAT_COMMENT; unmatched or null names return null.
         */
        public static CommentPreference findPrefFromName(String name)
        {
            for(CommentPreference pref : values())
                if(pref.getPrefName().equals(name))
                    return pref;

            return null;
        }

        public String getPrefName()
        {
            return prefName;
        }

        public String getTag()
        {
            return tag;
        }
    }

    @Override
    public void onDestroyView(){
        // Hide the soft keyboard before the view goes away
        if(getActivity() != null){
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = getActivity().getCurrentFocus();
            // With no focused view there is no window token to hide against, so nothing is done.
            if(v!= null){
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // The keyboard is hidden before the superclass tears the view down.
        super.onDestroyView();
    }

}
