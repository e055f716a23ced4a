/*
 * Asks for a phone number: a country spinner is preselected from the SIM country, falling back to
 * "IN", and the typed number is checked with libphonenumber when the continue button is pressed. A
 * valid number is saved, reported to the host HomeActivity and followed by its how-it-works
 * screen; an invalid one logs an error event and shows a snackbar. onCreate also records an
 * experiment view through the annotated expViewed method.
 */
package com.dallezo.traveller.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.Convert;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.TrackableHashMap;
import com.dallezo.traveller.utils.UtilFunctions;

import android.databinding.DataBindingUtil;
import unnamed.CountryCodeAdapter;
import unnamed.EventObject;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import unnamed.RequestPhoneBinding;
import unnamed.TrackEvent;

public class RequestPhoneNoFragment extends BaseFragment implements View.OnClickListener,
    AdapterView.OnItemSelectedListener {

  private RequestPhoneBinding binding;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setPageName(Autils.pageFullName("Traveler number screen"));
    // Experiment properties for the view event; expViewed has an empty body and carries the
    // @TrackEvent annotation with event name "Experiment Viewed".
    TrackableHashMap args = TrackableHashMap.buildUpon()
                                            .expId(25)
                                            .expName("EXP_PHONE_NUMBER_SCREEN")
                                            .variationName("Variant 0-Control").integrationName("firebase")
                                            .integrationVersion("10.2.1");
    expViewed(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.ftr_phone_input, container,
        false);
    // Null means no saved country, so the selection comes only from the SIM.
    setupCountrySpinner(null);
    binding.continueButton.setOnClickListener(this);
    binding.countrySpinner.setOnItemSelectedListener(this);
    return binding.getRoot();
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The casts assume the host is HomeActivity; the keyboard is requested visible both through
    // the window mode and directly.
    binding.phoneInput.requestFocus();
    ((HomeActivity)getActivity()).getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    UtilFunctions.showKeyboard(getActivity(), binding.phoneInput);
  }

  private void setupCountrySpinner(String existingCountryIso) {
    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
        Context.TELEPHONY_SERVICE);
    // No telephony service or an empty SIM country both fall back to "IN".
    String countryIso = tm == null ? "" : tm.getSimCountryIso();
    if (TextUtils.isEmpty(countryIso))
      countryIso = "IN";
    int selectedCountryPosition = 0;
    String[] countries = getResources().getStringArray(R.array.country_list);

    // Each entry is split on commas: part 1 is the ISO code compared without case, part 0 the
    // label kept for display; if several match, the last wins.
    for (int i = 0; i < countries.length; i++) {
      String[] keyVal = countries[i].split(",");
      if (keyVal[1].trim().equalsIgnoreCase(countryIso.trim())) {
        selectedCountryPosition = i;
      }
      countries[i] = keyVal[0];
    }
    CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(), R.layout
        .ftr_simple_list_item_custom,
        countries);
    binding.countrySpinner.setAdapter(adapter);
    if (!TextUtils.isEmpty(existingCountryIso)) {
      // A saved country overrides the SIM match when it is found at a non-negative position.
      int position = UtilFunctions.indexOfKey(countries, existingCountryIso);
      if (position >= 0)
        selectedCountryPosition = position;
    }
    final int selected = selectedCountryPosition;
    // The selection is applied on the spinner's handler 200 ms later, not at once.
    binding.countrySpinner.postDelayed(new Runnable() {
      @Override
      public void run() {
        binding.countrySpinner.setSelection(selected);
      }
    }, 200);
  }

  @Override
  public void onClick(View view) {
    // The continue button maps to R.id.button, so the single case handles it whatever its own id
    // is.
    switch (view == binding.continueButton ? R.id.button : view.getId()) {
      case R.id.button:
        UtilFunctions.hideKeyboard(getActivity(), getView().getWindowToken());
        PhoneNumber entry = parsePhoneNumber(binding.countrySpinner.getSelectedItem()
                                                                         .toString(),
            binding.phoneInput.getText().toString().trim());
        if (isValidPhone(entry))
          submitPhoneNumber(entry);
        else {
          // The clicked view is the continue button, whose text becomes the label in the error
          // event's origin.
          String label = ((TextView) view).getText().toString();
          String eventOriginUri = Autils.eventOriginUri(pageFullName(), "", "", label);
          errorEvent("Wrong Phone Number",
              eventOriginUri, pageFullName(),
              getString(R.string.error_invalid_phone_number),
              "Validation");
          Snackbar.make(binding.getRoot(), getString(R.string.error_invalid_phone_number),
              Snackbar.LENGTH_LONG)
              .show();
        }
        break;
    }
  }

  private PhoneNumber parsePhoneNumber(String selectedCountry, String inputNumber) {
    PhoneNumber phoneInput = new PhoneNumber();
    // The code is the text after the first '+' up to the next space, e.g. "India +91" gives 91; a
    // label without '+' fails here.
    int countryCode = Integer.parseInt(selectedCountry.split("\\+")[1].split(" ")[0]);
    phoneInput.setCountryCode(countryCode);
    phoneInput.setNationalNumber(Convert.parseLong(inputNumber));
    return phoneInput;
  }

  private boolean isValidPhone(PhoneNumber entry) {
    PhoneNumberUtil phoneValidator = PhoneNumberUtil.getInstance();
    return phoneValidator.isValidNumber(entry);
  }

  private void submitPhoneNumber(PhoneNumber entry) {
    // Stored as country code followed by national number with no separator, e.g. 91 and 9000000000
    // give "919000000000".
    String phone = entry.getCountryCode() + "" + entry.getNationalNumber();
    PrefUtils.saveNumbers(getActivity(), phone);
    String eventOriginUri = Autils.eventOriginUri(pageFullName(), "Traveler number " +
        "screen", "", "Continue");
    ((HomeActivity) getActivity()).onContactSubmitted(phone, eventOriginUri,
        pageFullName(), "Traveler number experiment");
    ((HomeActivity) getActivity()).showHowItWorks(false, null);
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  @TrackEvent(eventName = "Experiment Viewed", integrationType = 100)
  public void expViewed(@EventObject TrackableHashMap evenProps) {
  }

}
