/*
 * Lets the user ask for a general callback by entering a phone number with a country code. The
 * number field is filled from the logged-in user when one has a number, and otherwise it offers
 * saved numbers as suggestions. A submit sends a CallbackRequest while a progress dialog is shown.
 * The request field stays set until a response or error arrives, so onStart sends a pending
 * request again after onStop has unsubscribed. A successful response finishes the host activity.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestCallback;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTAutoCompleteEditText;
import com.dallezo.traveller.view.TTButton;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.CountryCodeAdapter;
import rx.Subscription;
import unnamed.CallbackRequest;

public class RequestCallbackFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Non-null only while a response is awaited, and both callback paths reset it to null.
     */
    private CallbackRequest request;
    private Subscription subscription;

    private Spinner countrySpinner;
    private TTAutoCompleteEditText phoneEditText;
    private TTButton submitButton;

    private ProgressDialog progressDialog;

    public static RequestCallbackFragment newInstance() {
        return new RequestCallbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_callback, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        phoneEditText = (TTAutoCompleteEditText) view.findViewById(R.id.phone_edit_text);
        submitButton = (TTButton) view.findViewById(R.id.request_button);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String countryCode = null;
        // set phone number
        if (((BaseActivity) getActivity()).getLoggedInUser() != null && !TextUtils.isEmpty(((BaseActivity) getActivity()).getLoggedInUser().phoneNumber)) {
            String phoneNumber = ((BaseActivity) getActivity()).getLoggedInUser().phoneNumber;
            if (!TextUtils.isEmpty(((BaseActivity) getActivity()).getLoggedInUser().countryCode)) {
                phoneNumber = phoneNumber.replace(((BaseActivity) getActivity()).getLoggedInUser().countryCode,"");
                countryCode = ((BaseActivity) getActivity()).getLoggedInUser().countryCode;
            }
            phoneEditText.setText(phoneNumber);
        } else {
            // Saved numbers come back as one comma-joined string and are offered as autocomplete
            // suggestions. The position the user picks is stored as a tag under the reply_text1
            // id.
            String oldList = PrefUtils.getNumbers(getContext());
            if (!TextUtils.isEmpty(oldList)) {
                phoneEditText.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, oldList.split(",")));
                phoneEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        phoneEditText.setTag(R.id.reply_text1, position);
                    }
                });
            }
        }

        // countryCode is still null here unless the logged-in user has both a phone number and a
        // country code.
        setupCountryCodes(countryCode);
    }

    /**
     * Entries are split on a comma into a display part and an ISO code, so each entry needs a
     * comma. The last entry matching the SIM country, ignoring case, sets the position, and "IN"
     * is used when the SIM gives no country.
     */
    private void setupCountryCodes(String countryCode) {
        String countryIso;

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        countryIso = (tm == null) ? "" : tm.getSimCountryIso();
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
        countrySpinner.setAdapter(adapter);

        // A user code such as "+91" overrides the SIM-based position only when indexOfKey finds
        // it.
        if (!TextUtils.isEmpty(countryCode)) {
            // set country code
            int p = UtilFunctions.indexOfKey(countryCodes, countryCode);
            if (p >= 0) {
                position = p; // set new position
            }
        }

        final int pos = position;
        countrySpinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                // set country code position
                countrySpinner.setSelection(pos);
            }
        }, 200);

    }


    @Override
    public void onClick(View view) {
        // getFullPhoneNumber gives null for an invalid number and "" for an empty field, and
        // isEmpty stops both here.
        String phone = getFullPhoneNumber();
        if (!TextUtils.isEmpty(phone)) {

            RequestCallback requestCallback = new RequestCallback();
            requestCallback.body = "ph no - " + phone;
            requestCallback.time = DateTimeUtils.formatIsoDate(System.currentTimeMillis());
            User user = ((BaseActivity) getActivity()).getLoggedInUser();
            String path = "";
            // With no logged-in user, name and email stay unset and the request path is just
            // "post".
            if (user != null) {
                requestCallback.name = user.firstName;
                requestCallback.email = user.email;
                path = user.email;
            }

            // The progress dialog can still be cancelled with Back but not by a touch outside it.
            progressDialog = ProgressDialog.show(getActivity(), null, "Requesting a callback for you", true, true);
            progressDialog.setCanceledOnTouchOutside(false);

            request = new CallbackRequest(path + "post", requestCallback);
            // Any earlier subscription is cancelled so two requests never share the callback.
            if (subscription != null) subscription.unsubscribe();
            subscription = getRequestManager().execute(request, callback);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // request is kept until a response arrives. Since onStop unsubscribed, returning to the
        // screen sends a pending request again.
        if (request != null) {
            subscription = getRequestManager().execute(request, callback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private ApiCallback<APIResponse> callback = new ApiCallback<APIResponse>() {
        @Override
        protected void onSuccess(APIResponse response) {
            onResponse(response);
        }

        @Override
        protected void onError(ApiError error) {
            // Clearing request stops onStart from sending the failed request again, and the
            // message comes from NetworkUtils.buildErrorResponse.
            progressDialog.dismiss();
            request = null;
            APIResponse errorResponse = NetworkUtils.buildErrorResponse(getContext(), error, true);
            showMessage("" + errorResponse.error);
        }

        protected void onResponse(APIResponse response) {
            progressDialog.dismiss();
            request = null;
            // Success shows a toast and finishes the activity. Otherwise the server's error text
            // goes to the snackbar.
            if (response.success) {
                Toast.makeText(getActivity(), "Your Request submitted successfully!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                showMessage(response.error);
            }
        }
    };

    @Override
    public void showMessage(String error) {
        // Needs the fragment's view to exist, because the snackbar is anchored to it.
        Snackbar.make(getView(), error, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The country code is the first space-separated token of the selected item, so "+91 India"
     * gives "+91". With a valid number "9876543210" the result is "+919876543210". An invalid pair
     * sets an error on the field and returns null.
     */
    public String getFullPhoneNumber() {
        String phoneNumber = "";
        String phone = phoneEditText.getText().toString().trim();
        String countryCode = ((String) countrySpinner.getSelectedItem()).split(" ")[0];

        if (!TextUtils.isEmpty(phone)) {
            if (!UtilFunctions.isValidNumberPair(phone, countryCode)) {
                phoneEditText.setError(getString(R.string.error_phone));
                return null;
            }
            phoneNumber = countryCode + phone;
        }

        return phoneNumber;
    }


}
