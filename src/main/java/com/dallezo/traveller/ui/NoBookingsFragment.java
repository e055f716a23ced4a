/*
 * Shows a heading and message passed through newInstance above a button that notifies the host
 * activity through OnBookingClickListener. The isFromBooking flag only decides which screen name
 * is tracked on resume. The listener is cleared on detach, so a late click does nothing.
 */
package com.dallezo.traveller.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallezo.traveller.R;

public class NoBookingsFragment extends BaseFragment implements View.OnClickListener {

    private boolean fromBooking;

    public static NoBookingsFragment newInstance(String headTxt, String msgTxt, boolean isFromBooking) {
        NoBookingsFragment fragment = new NoBookingsFragment();
        Bundle args = new Bundle();
        args.putString("headStr", headTxt);
        args.putString("msgStr", msgTxt);
        args.putBoolean("isFromBooking", isFromBooking);
        fragment.setArguments(args);
        return fragment;
    }

    public NoBookingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does; the flag is read once here.
        fromBooking = getArguments().getBoolean("isFromBooking");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_no_bookings, container, false);
        view.findViewById(R.id.tt_fab_btn).setOnClickListener(this);
        final Bundle args = getArguments();
        if(args != null) {
            TextView headView = (TextView) view.findViewById(R.id.tt_pastbooking_txt);
            args.getString("headStr");
            headView.setText(args.getString("headStr"));
            ((TextView) view.findViewById(R.id.tt_pastbooking_msg)).setText(args.getString("msgStr"));
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // "H_Booking" or "H_Travel" is chosen only from the isFromBooking argument.
        trackScreen(fromBooking?"H_Booking":"H_Travel");
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails at attach, with its toString() in the message.
        try {
            listener = (OnBookingClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBookingClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach is dropped by the null check in onClick.
        listener = null;
    }

    private OnBookingClickListener listener;

    public interface OnBookingClickListener {
        public void onBookingClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tt_fab_btn:
                if (listener != null) {
                    listener.onBookingClick();
                }
                break;
            default:
                break;

        }
    }
}
