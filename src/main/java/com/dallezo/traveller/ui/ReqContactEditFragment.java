/*
 * Shows the contact step of a trip request, hosting child email and phone fragments preloaded with
 * a user. On submit it checks the email, copies the email and phone numbers into the request data,
 * and keeps a progress dialog up while the trip is created. The outcome then either completes the
 * booking or shows the trip error. The child fragments are found again by the tags they were added
 * with.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ReqInputEmailFragment;
import com.dallezo.traveller.model.CustomizeTripOptions;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;

public class ReqContactEditFragment extends BookingBaseFragment {

    private EditText emailInput;
    private ProgressDialog progressDialog;

    /**
     * Creates the fragment with arg_edit_request set to false.
     */
    public static ReqContactEditFragment submitTrip() {
        ReqContactEditFragment fragment = new ReqContactEditFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg_edit_request", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(Autils.pageFullName("Trip Preferences Page/Contact Details"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_req_contact_input, container, false);

        emailInput = (EditText) view.findViewById(R.id.input_email);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        User user = ((BaseActivity) getActivity()).getLoggedInUser();
        // A user carried in the package inputs takes precedence over the logged-in user.
        if (packageInputs != null && packageInputs.user != null) {
            user = packageInputs.user;
        } else if (user == null) {
            user = null;
        }

        setButtonText(getString(R.string.submit_trip_request));

        // On recreation the child fragment manager restores the children itself, so adding them
        // again would create duplicates. The tags must match the lookups in validateForm.
        if (savedInstanceState == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.email_fragment, ReqInputEmailFragment.newInstance(user), "ReqInputEmailFragment")
                    .replace(R.id.phone_fragment, ReqInputPhoneFragment.newInstance(user), "ReqPhoneInputFragment")
                    .commit();
        }
    }

    @Override
    protected void showLoading() {

    }

    /**
     * The email comes from the child fragment, but its error is shown on this layout's input_email
     * field, which is looked up again if the view was recreated. An empty and a malformed email
     * show the same message. Only a valid email writes the email and phone numbers into reqData.
     */
    @Override
    protected boolean validateForm(RequestedTripCreateData reqData) {
        FragmentManager fm = getChildFragmentManager();
        ReqInputPhoneFragment phoneFragment = (ReqInputPhoneFragment) fm.findFragmentByTag("ReqPhoneInputFragment");
        ReqInputEmailFragment emailFragment = (ReqInputEmailFragment) fm.findFragmentByTag("ReqInputEmailFragment");

        String phoneNumbers = phoneFragment.getFullPhoneNumbers();
        String email = emailFragment.getEmail();

        boolean flag = true;

        if (emailInput == null) {
            emailInput = (EditText) getView().findViewById(R.id.input_email);
        }
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.err_email));
            flag = false;
        } else if (!UtilFunctions.isValidEmail(email)) {
            emailInput.setError(getString(R.string.err_email));
            flag = false;
        } else {
            this.email = email;
            reqData.requestedTripOptions.email = email;
            reqData.requestedTripOptions.phoneNo = phoneNumbers;
        }
        return flag;
    }

    @Override
    protected void onCustomizeOptionsLoaded(CustomizeTripOptions customizeTripOptions) {

    }

    @Override
    protected void showSubmitProgress() {
        // Reuses a dialog that is already showing so repeated submits do not stack dialogs. The
        // dialog is indeterminate and cannot be cancelled.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.trip_requested),
                    "Please wait...", true, false);
        }
    }

    @Override
    protected void onTripCreated(boolean book, NewTripCreated response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Success needs a non-null response with success set, and book true; every other case,
        // including a null response, goes to showTripError.
        if (response != null && response.success && book) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.trip_requested_successfully, Toast.LENGTH_SHORT).show();
            onBookingComplete(tripId, null);
        } else {
            showTripError(response);
        }
    }
}
