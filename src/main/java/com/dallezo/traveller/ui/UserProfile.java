/*
 * Displays the logged-in user's picture, name, phone and email, and forwards the edit and logout
 * buttons to an OnProfileActionListener. onAttach picks the listener, onCreateView fills the views
 * from BaseActivity's logged-in user and installs the toolbar, and onClick routes button taps to
 * the listener. The listener is therefore in place before any click can arrive.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadImageView;

public class UserProfile extends BaseFragment implements View.OnClickListener {

    private OnProfileActionListener listener;


    /**
     * The arguments are an empty bundle; nothing is read from it.
     */
    public static UserProfile newInstance() {
        final UserProfile fragment = new UserProfile();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that implements the interface takes priority over the host. Otherwise
        // the host context must implement it, and a failed cast is rethrown with the host's class
        // name in the message.
        try {
            if (getParentFragment() != null
                    && getParentFragment() instanceof OnProfileActionListener) {
                listener = (OnProfileActionListener) getParentFragment();
            } else {
                listener = (OnProfileActionListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() +
                    " must implement OnCreditCardClickListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAnalyticsPage(Autils.buildPageData("User Profile Page"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);
        rootView.findViewById(R.id.btn_logout).setOnClickListener(this);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.empty_string));
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        // The navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        User user = ((BaseActivity) getActivity()).getLoggedInUser();
        // With no logged-in user, the text views keep their layout defaults.
        if (user != null) {
            // The picture view gets a URL and a name only when a file name is present.
            if (!TextUtils.isEmpty(user.picFileName)) {
                ChatHeadImageView chatHeadImageView = (ChatHeadImageView) rootView.findViewById(R.id.iv_user_pic);
                chatHeadImageView.setUrlAndName(user.picFileName,
                        UtilFunctions.getUserName(user));
            }
            TextView name = (TextView) rootView.findViewById(R.id.user_name);
            name.setText(UtilFunctions.getUserName(user));

            TextView phone = (TextView) rootView.findViewById(R.id.user_phone);
            phone.setText(user.phoneNumber);

            TextView email = (TextView) rootView.findViewById(R.id.user_email);
            email.setText(user.email);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.btn_logout:
                listener.onLogoutRequested();
                break;
            case R.id.btn_edit:
                listener.onEditRequested();
                break;
        }
    }

    /**
     * Implemented by the parent fragment or the host activity, as chosen in onAttach.
     */
    public interface OnProfileActionListener {

        void onEditRequested();

        void onLogoutRequested();
    }
}
