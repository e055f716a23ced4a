/*
 * Collects up to two phone numbers, each with a country dialling code, for a request form.
 * setupPhoneFields runs from onViewCreated, after onCreateView has bound the views. It fills the
 * main number from the arguments, from the user's first two mobile numbers, or from saved-number
 * suggestions, and then picks the initial country row. Choosing a country writes its code back
 * into phoneIsd. Callers read the result through getFullPhoneNumbers or getRawPhoneNumbers, which
 * check the first number and return null with a field error when it fails.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTAutoCompleteEditText;
import com.dallezo.traveller.view.TTEditText;
import com.dallezo.traveller.view.TTTextView;

import unnamed.CountryCodeAdapter;
import org.parceler.Parcels;

public class ReqInputPhoneFragment extends BaseFragment
        implements AdapterView.OnItemSelectedListener {
    private static final String ARG_USER = "User";
    private static final String ARG_PHONE_NUM = "ARG_PHONE_NUM";
    private static final String ARG_PHONE_ISD = "ARG_PHONE_ISD";

    private Spinner countrySpinner;
    private TTAutoCompleteEditText phoneEditText;
    private TTEditText secondPhoneEditText;
    private TTTextView secondPhoneLabel;
    private User user;
    private Spinner secondCountrySpinner;
    private View secondPhoneLayout;
    private String phoneNumber;
    private String phoneIsd;

    /**
     * With only a user, phoneNumber and phoneIsd stay null, so prefill comes from the user's
     * numbers or from saved suggestions.
     */
    public static ReqInputPhoneFragment newInstance(User user) {
        ReqInputPhoneFragment fragment = new ReqInputPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, Parcels.wrap(user));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty phone is shown as given and the user's numbers are ignored; a non-empty isd
     * chooses the initial country row.
     */
    public static ReqInputPhoneFragment newInstance(User user, String phone, String isd) {
        ReqInputPhoneFragment fragment = new ReqInputPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, Parcels.wrap(user));
        args.putString(ARG_PHONE_NUM, phone);
        args.putString(ARG_PHONE_ISD, isd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is unwrapped from its Parceler wrapper and may be null.
        user = Parcels.unwrap(getArguments().getParcelable(ARG_USER));
        phoneNumber = getArguments().getString(ARG_PHONE_NUM);
        phoneIsd = getArguments().getString(ARG_PHONE_ISD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_req_input_phone, container, false);

        countrySpinner = (Spinner) view.findViewById(R.id.countryCode);
        secondCountrySpinner = (Spinner) view.findViewById(R.id.second_country_code);
        secondPhoneLayout = view.findViewById(R.id.second_phone_number_layout);
        phoneEditText = (TTAutoCompleteEditText) view.findViewById(R.id.phone);
        secondPhoneEditText = (TTEditText) view.findViewById(R.id.second_phone);
        secondPhoneLabel = (TTTextView) view.findViewById(R.id.second_phone_number_label);
        countrySpinner.setOnItemSelectedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPhoneFields();
    }

    private void setupPhoneFields() {
        int selection = 0;
        TelephonyManager tm = (TelephonyManager) getActivity().
                getSystemService(Context.TELEPHONY_SERVICE);
        // Builds the match text for the initial row: the SIM country ISO, or "IN" when there is no
        // telephony service or SIM country, lowercased and prefixed with a comma; a set phoneIsd
        // replaces all of this with the ISD followed by a space.
        String countryRegex = tm == null ? "" : tm.getSimCountryIso();
        countryRegex = TextUtils.isEmpty(countryRegex) ? "IN" : countryRegex;
        countryRegex = countryRegex.toLowerCase();
        countryRegex = TextUtils.isEmpty(phoneIsd) ? "," + countryRegex : phoneIsd + " ";
        String[] countryCodes = getResources().getStringArray(R.array.country_list);
        int countryIsoIndex = -1;
        // Every entry that contains the match text sets selection, so the last match wins and no
        // match leaves row 0. Each entry is then cut to its text before the first comma, which is
        // what the spinner shows and what the getters split on a space.
        for (int j = 0; j < countryCodes.length; j++) {
            String[] parts = countryCodes[j].split(",");

            if (countryCodes[j].toLowerCase().contains(countryRegex)) {
                selection = j;
            }
            countryCodes[j] = parts[0];
        }

        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(),
                R.layout.spinner_country_item,
                countryCodes);

        // An explicit phone argument wins over the user's numbers and saved suggestions, but the
        // country row still comes from phoneIsd or the SIM match.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEditText.setText(phoneNumber);
        } else {
            if (user != null) {
                // The country code and all spaces are stripped from the first formatted number,
                // e.g. "+1 234 567" with code "+1" becomes "234567".
                if (user.allPhoneNumbers != null && user.allPhoneNumbers.mobileNos.size() > 0) {
                    String countryCode = user.allPhoneNumbers.mobileNos.get(0).countryCode;
                    String formatted = user.allPhoneNumbers.mobileNos.get(0).formatted;
                    phoneEditText.setText(formatted == null ? "" : formatted.replace(TextUtils.isEmpty(countryCode) ? "" : countryCode, "").replace(" ", "").trim());

                    // A user country code found in the trimmed list overrides the earlier match;
                    // -1 keeps it.
                    countryIsoIndex = UtilFunctions.indexOfKey(countryCodes, countryCode);
                    if (countryIsoIndex >= 0) {
                        selection = countryIsoIndex;
                    }

                    // The second field, its label and its spinner adapter are set up only for a
                    // non-empty second number; an unknown second code falls back to row 0.
                    if (user.allPhoneNumbers.mobileNos.size() > 1) {
                        String formatted2 = user.allPhoneNumbers.mobileNos.get(1).formatted;
                        if (!TextUtils.isEmpty(formatted2)) {
                            String countryCode2 = user.allPhoneNumbers.mobileNos.get(1).countryCode;
                            secondPhoneLayout.setVisibility(View.VISIBLE);
                            secondPhoneLabel.setVisibility(View.VISIBLE);
                            secondCountrySpinner.setAdapter(adapter);
                            int countryIso2 = UtilFunctions.indexOfKey(countryCodes, countryCode2);
                            if (countryIso2 == -1) countryIso2 = 0;
                            secondCountrySpinner.setSelection(countryIso2);
                            countryCode2 = TextUtils.isEmpty(countryCode2) ? "" : countryCode2;
                            formatted2 = formatted2.replace(countryCode2, "").replace(" ", "").trim();
                            secondPhoneEditText.setText(formatted2);
                        }
                    }

                } else {
                    loadSavedPhoneNumbers();
                }
            } else {
                loadSavedPhoneNumbers();
            }
        }

        // The adapter is attached after prefill, and the computed row is applied 200 ms later by a
        // posted runnable, which needs the final copy initialIndex.
        countrySpinner.setAdapter(adapter);
        final int initialIndex = selection;
        countrySpinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                countrySpinner.setSelection(initialIndex);
            }
        }, 200);
    }

    private void loadSavedPhoneNumbers() {
        // Saved numbers come as one comma-separated string, and each piece becomes a suggestion;
        // picking one only logs its position.
        String phoneNos = PrefUtils.getSavedPhoneNumbers(getContext());
        if (!TextUtils.isEmpty(phoneNos)) {
            String[] strings = phoneNos.split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1, strings);
            phoneEditText.setAdapter(adapter);
            phoneEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtils.debug("ReqPhoneInputFragment", "onItemClick: " + position);
                }
            });
        }
    }

    /**
     * Returns null after marking the field when the first number fails isValidNumberPair, "" when
     * it is empty, and otherwise code plus number. ",code2number2" is appended only when the
     * second section is visible, has a selection and passes the check; otherwise the second number
     * is dropped silently. Codes "+1" and "+44" with "234567" and "7946" give "+1234567,+447946".
     */
    public String getFullPhoneNumbers() {
        String phone = phoneEditText.getText().toString().trim();
        String code = ((String) countrySpinner.getSelectedItem()).split(" ")[0];
        if (!TextUtils.isEmpty(phone)) {
            if (!UtilFunctions.isValidNumberPair(phone, code)) {
                phoneEditText.setError(getString(R.string.invalid_phone));
                return null;
            } else {
                phone = code + phone;
            }

            String phone2 = secondPhoneEditText.getText().toString();
            if (secondCountrySpinner.getSelectedItem() != null && secondPhoneLayout.getVisibility() == View.VISIBLE) {
                String code2 = ((String) secondCountrySpinner.getSelectedItem()).split(" ")[0];
                if (UtilFunctions.isValidNumberPair(phone2, code2)) {
                    phone += "," + code2 + phone2;
                }
            }
        } else {
            phone = "";
        }

        return phone;
    }

    /**
     * Checks the input as getFullPhoneNumbers does, but returns the first number without its code
     * while the second keeps code2: the same inputs give "234567,+447946".
     */
    public String getRawPhoneNumbers() {
        String phone = phoneEditText.getText().toString().trim();
        String code = ((String) countrySpinner.getSelectedItem()).split(" ")[0];
        if (!TextUtils.isEmpty(phone)) {
            if (!UtilFunctions.isValidNumberPair(phone, code)) {
                phoneEditText.setError(getString(R.string.invalid_phone));
                return null;
            }

            String phone2 = secondPhoneEditText.getText().toString();
            if (secondCountrySpinner.getSelectedItem() != null && secondPhoneLayout.getVisibility() == View.VISIBLE) {
                String code2 = ((String) secondCountrySpinner.getSelectedItem()).split(" ")[0];
                if (UtilFunctions.isValidNumberPair(phone2, code2)) {
                    phone += "," + code2 + phone2;
                }
            }
        } else {
            phone = "";
        }

        return phone;
    }

    public String getSelectedCountryCode() {
        return ((String) countrySpinner.getSelectedItem()).split(" ")[0];
    }

    /**
     * Keeps phoneIsd in step with the chosen row, so a later setupPhoneFields run, such as when
     * the view is rebuilt, reselects this code instead of the SIM country.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        phoneIsd = getSelectedCountryCode();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
