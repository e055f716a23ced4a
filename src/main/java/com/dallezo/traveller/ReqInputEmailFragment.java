package com.dallezo.traveller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.BaseFragment;
import com.dallezo.traveller.utils.UtilFunctions;

import org.parceler.Parcels;

/**
 * Email step of a trip request. The field starts with the given email, else the user's own.
 */
public class ReqInputEmailFragment extends BaseFragment {
    private static final String ARG_USER = "User";
    private static final String ARG_EMAIL = "ARG_EMAIL";

    private EditText emailInput;
    private User user;
    private String email;

    public static ReqInputEmailFragment newInstance(User user) {
        return newInstance(user, null);
    }

    public static ReqInputEmailFragment newInstance(User user, String email) {
        ReqInputEmailFragment fragment = new ReqInputEmailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, Parcels.wrap(user));
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = Parcels.unwrap(getArguments().getParcelable(ARG_USER));
        email = getArguments().getString(ARG_EMAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_req_input_email, container, false);
        emailInput = (EditText) view.findViewById(R.id.input_email);
        if (TextUtils.isEmpty(email) && user != null) {
            email = user.email;
        }
        // After recreation the field restores what was typed, so it is prefilled only once.
        if (savedInstanceState == null && !TextUtils.isEmpty(email)) {
            emailInput.setText(email);
        }
        return view;
    }

    /**
     * The trimmed email, or null after flagging the field when it is empty or malformed.
     */
    public String getEmail() {
        String input = emailInput.getText().toString().trim();
        if (!UtilFunctions.isValidEmail(input)) {
            emailInput.setError(getString(R.string.err_email));
            return null;
        }
        return input;
    }
}
