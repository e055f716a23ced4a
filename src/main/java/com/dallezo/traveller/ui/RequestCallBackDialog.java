/*
 * Shows a phone-number dialog for an existing requested trip and submits that number to the API as
 * a trip update. The number is checked with libphonenumber, then sent as a TripCreateRequest built
 * from the trip's email and id. On each response the dialog switches between its loading, success
 * and retry layouts. On success it adds the number to the trip and, after one second, hands the
 * trip back to CommentActivity and dismisses itself. The phone, callbackRequest and subscription
 * fields carry state from the click to the callback and its retry, and onStop cancels both the
 * request and any pending success step.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.TextView;

import com.dallezo.traveller.CommentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.NewTripCreated;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.RequestedTripCreateData;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.model.TravelerPhoneNumbers;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.UtilFunctions;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.AgentProfileStubBinding;
import android.databinding.DataBindingUtil;
import unnamed.CountryCodeAdapter;
import unnamed.DialogRequestCallBackBinding;
import org.parceler.Parcels;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import rx.Subscription;
import unnamed.TripCreateRequest;

public class RequestCallBackDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, so the two sides must keep
     * using the same constants.
     */
    private static final String KEY_PHONE = "phone_number";

    private static final String KEY_REQUESTED_TRIP =  "requested_trip";

    private static final String KEY_QUOTE_ID = "quote_id";

    private static final String KEY_E_SCREEN_NAME = "e_screen_name";

    private DialogRequestCallBackBinding binding;

    private AgentProfileStubBinding stubBinding;

    private String phoneNumber;
    private RequestedTrip requestedTrip;
    /**
     * Stays -1 when the argument is missing, and tripCallback treats -1 as a failed request.
     */
    private int quoteId;
    /**
     * Set by requestCallback before the request runs and read in tripCallback to build the number
     * added to the trip.
     */
    private PhoneNumber phone;

    /**
     * Kept after the first send so the retry button can run the same request again without
     * rebuilding it.
     */
    private TripCreateRequest callbackRequest;
    private Subscription subscription;

    /**
     * Runs the delayed success step, and onStop clears every callback posted to it.
     */
    private Handler handler = new Handler();


    public static RequestCallBackDialog newInstance(String phoneNumber, RequestedTrip requestedTrip, int quoteId, String eScreenName) {
        RequestCallBackDialog dialog = new RequestCallBackDialog();

        Bundle args = new Bundle();
        args.putString(KEY_PHONE, phoneNumber);
        // The trip goes into the arguments through a Parceler wrapper, and onCreate unwraps it, so
        // the dialog keeps it when it is recreated.
        args.putParcelable(KEY_REQUESTED_TRIP, Parcels.wrap(requestedTrip));
        args.putInt(KEY_QUOTE_ID, quoteId);
        args.putString(KEY_E_SCREEN_NAME, eScreenName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            phoneNumber = args.getString(KEY_PHONE, null);
            requestedTrip = (RequestedTrip) Parcels.unwrap(args.getParcelable(KEY_REQUESTED_TRIP));
            quoteId = args.getInt(KEY_QUOTE_ID, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (DialogRequestCallBackBinding) DataBindingUtil.inflate(inflater, R.layout.dialog_request_call_back, container, false);

        // A window feature has to be requested before the dialog's content is set, and this runs
        // before then.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // With a null code the preselected country comes from the SIM country alone.
        setupCountryCodes(null);

        binding.requestButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(phoneNumber)) {
            binding.phoneEditText.setText(phoneNumber);
        }

        // stubBinding stays null until the stub is inflated, and this listener fills it during
        // inflate so showRetry can reach errorLayout.
        binding.stubView.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                stubBinding = (AgentProfileStubBinding) DataBindingUtil.bind(inflated);
            }
        });

        return binding.getRoot();
    }

    /**
     * Fills the spinner from the country_codes_full array, whose entries are split on a comma into
     * a display part and an ISO code, so each entry must contain a comma. Only the display part
     * stays in the array. For example, a SIM country "in" matches an entry ending ",IN" because
     * the compare ignores case. If several entries match, the last one wins, and with no match the
     * position stays 0.
     */
    private void setupCountryCodes(String countryCode) {
        String countryIso;

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = (tm == null) ? "" : tm.getSimCountryIso();
        // With no SIM country available, the preselection falls back to "IN".
        if (TextUtils.isEmpty(countryIso)) countryIso = "IN";


        int position = 0;
        String[] countryCodes = getResources().getStringArray(R.array.country_codes_full);
        for (int i=0; i < countryCodes.length; i++) {
            String[] parts = countryCodes[i].split(",");
            if (parts[1].trim().equalsIgnoreCase(countryIso.trim())) {
                position = i;
            }
            countryCodes[i] = parts[0];
        }

        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(), R.layout.country_code_item, countryCodes);
        binding.countrySpinner.setAdapter(adapter);

        // A code passed in overrides the SIM-based position, but only when indexOfKey finds it in
        // the list.
        if (!TextUtils.isEmpty(countryCode)) {
            // set country code
            int p = UtilFunctions.indexOfKey(countryCodes, countryCode);
            if (p >= 0) {
                position = p; // set new position
            }
        }

        final int pos = position;
        binding.countrySpinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                // set country code position
                binding.countrySpinner.setSelection(pos);
            }
        }, 200);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.request_button) {
            UtilFunctions.hideKeyboard(getActivity(), getView().getWindowToken());

            // The selected item is the display part kept by setupCountryCodes, for example "+44
            // UK", and buildPhoneNumber parses the code out of it.
            String countryCode = binding.countrySpinner.getSelectedItem().toString();

            PhoneNumber _phoneNumber =buildPhoneNumber(countryCode, binding.phoneEditText.getText().toString().trim());

            // An invalid number logs a validation error event and shows a snackbar, and nothing is
            // sent.
            if (isValidPhoneNumber(_phoneNumber)){
                requestCallback(_phoneNumber);
            } else {
                String action = (((TextView)v).getText()).toString();
                errorEvent("Wrong Phone Number", Autils.buildEventOriginUri(getScreenName(),"","",action), getScreenName(), getString(2131755451), "Validation" );
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(2131755451), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Splitting "+44 UK" on "+" gives ["", "44 UK"], and splitting the second part on a space
     * gives "44", so the country code becomes 44. The typed digits become the national number
     * through Convert.parseLong.
     */
    private PhoneNumber buildPhoneNumber(String countryCode, String phone) {
        PhoneNumber parts = new PhoneNumber();

        // the selected item starts with "+<code> "
        String[] countryCodeArr = countryCode.split("\\+");
        String[] countryDetail= countryCodeArr[1].split(" ");

        parts.setCountryCode(Integer.parseInt(countryDetail[0]));
        parts.setNationalNumber(Convert.parseLong(phone));
        return parts;
    }

    private boolean isValidPhoneNumber(PhoneNumber phone) {
        // Validity is judged by libphonenumber from the country code together with the national
        // number, not from the length of the digits alone.
        return PhoneNumberUtil.getInstance().isValidNumber(phone);
    }

    /**
     * When requestedTrip is null, only the phone field is stored: no loading is shown and no
     * request is made.
     */
    private void requestCallback(PhoneNumber phone) {
        this.phone = phone;

        RequestedTripCreateData  data = new RequestedTripCreateData();
        RequestedTripOptions options = new RequestedTripOptions();
        if (requestedTrip != null) {
            // Builds country code plus national number with a leading "+", so 91 and 9876543210
            // give "+919876543210".
            options.phoneNo = "+"+String.valueOf(phone.getCountryCode())+String.valueOf(phone.getNationalNumber());

            data.requestedTripOptions =options;

            showLoading();
            callbackRequest = new TripCreateRequest(data, requestedTrip.email, requestedTrip.id);
            // The subscription is kept so that onStop and a retry can replace or cancel it.
            subscription = getRequestManager().execute(callbackRequest, tripCallback);
        }


    }

    ApiCallback<NewTripCreated> tripCallback = new ApiCallback<NewTripCreated>() {
        @Override
        protected void onSuccess(NewTripCreated response) {
            onTripCreated(response);
        }

        @Override
        protected void onError(ApiError error) {
            // Every API error leads to the retry layout, with no check of the error kind.
            showRetry();
        }

        protected void onTripCreated(NewTripCreated response) {
            // Success is shown only for a successful response with a non-negative trip id, and
            // only when a quote id was passed in. Otherwise the retry layout is shown.
            if (response != null && response.success && response.requestedTripId > -1 && quoteId > -1) {
                TravelerPhoneNumbers.MobileNo phone = new TravelerPhoneNumbers.MobileNo();
                phone.countryCode = "+" + String.valueOf(RequestCallBackDialog.this.phone.getCountryCode());
                phone.formatted = "+" + String.valueOf(RequestCallBackDialog.this.phone.getCountryCode())+ String.valueOf(RequestCallBackDialog.this.phone.getNationalNumber());

                // Changes requestedTrip's own phone list, and showSuccess later passes that same
                // object to onTripUpdated.
                requestedTrip.phoneNumbers.mobileNos.add(phone);

                showSuccess();
            } else {
                showRetry();
            }

        }
    };


    private void showLoading() {
        binding.loadingLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the retry layout's space in the dialog.
        binding.retryLayout.setVisibility(View.INVISIBLE);
        binding.successLayout.setVisibility(View.GONE);
    }

    private void showSuccess() {
        binding.successLayout.setVisibility(View.VISIBLE);
        binding.loadingLayout.setVisibility(View.GONE);
        binding.retryLayout.setVisibility(View.INVISIBLE);

        // After 1000 ms this shows the success snackbar, passes the updated trip to the host, and
        // dismisses. The host activity must be a CommentActivity or the cast fails.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.msg_success_phone_request), Snackbar.LENGTH_LONG).show();
                ((CommentActivity)getActivity()).onTripUpdated(requestedTrip);
                dismiss();
            }
        };
        handler.postDelayed(r, 1000);

    }

    /**
     * Does nothing once the view is gone. The first call inflates the stub, and the inflate
     * listener sets stubBinding at once, so the listener setup below can use it. Later calls only
     * show errorLayout again.
     */
    private void showRetry() {
        if (getView() != null) {
            if (stubBinding == null) inflateStubView();
            else stubBinding.errorLayout.setVisibility(View.VISIBLE);

            binding.loadingLayout.setVisibility(View.GONE);
            binding.retryLayout.setVisibility(View.INVISIBLE);
            binding.successLayout.setVisibility(View.GONE);

            stubBinding.errorLayout.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A retry hides the error, shows loading, and runs the stored callbackRequest
                    // again, replacing the previous subscription.
                    stubBinding.errorLayout.setVisibility(View.GONE);
                showLoading();
                if (callbackRequest != null) {
                    subscription = getRequestManager().execute(callbackRequest, tripCallback);
                }
            }
        });
    }

}


    public void inflateStubView() {
        // The isInflated check makes sure the stub is inflated only once.
        if (!binding.stubView.isInflated()) {
            binding.stubView.getViewStub().inflate();
        }
    }

    protected ApiClient getRequestManager() {
            return ApiClient.getInstance();
    }



        @Override
        public void onStop() {
            super.onStop();
            // Unsubscribing stops tripCallback from running after the dialog has stopped, and
            // clearing the handler drops a pending success step.
            if (subscription != null) subscription.unsubscribe();

            handler.removeCallbacksAndMessages(null); // remove all callbacks
        }


}
