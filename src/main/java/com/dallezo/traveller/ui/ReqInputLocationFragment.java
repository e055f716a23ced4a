/*
 * Fills a departure-location field and builds the location parameters returned by
 * getLocationParams. The text comes from the "arg_departure_city" argument, then the activity's
 * intent extra, then a reverse geocode of the location PrefUtils returns. Only if the field is
 * still empty and no location is known does onStart check Google Play Services and the
 * coarse-location permission, connect a GoogleApiClient, and take the last known fix or one fresh
 * low-power fix. Reverse geocoding runs on an RxJava io thread and posts locality and country to
 * the main thread, filling locationParams. Without a geocode, getLocationParams falls back to the
 * SIM country.
 */
package com.dallezo.traveller.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationRequest;
import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import rx.schedulers.Schedulers;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ReqInputLocationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReqInputLocationFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, TextView.OnEditorActionListener {
    private EditText locationInput;
    private GoogleApiClient apiClient;
    /**
     * Current position, first from PrefUtils in onViewCreated and later from the fused provider.
     * onStart skips the location lookup while it is non-null.
     */
    private Location location;

    /**
     * Receives the single fix requested in onConnected, stores it in the field and
     * reverse-geocodes it.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ReqInputLocationFragment.this.location = location;
            LogUtils.info("Location", "Requested Location " + location);
            reverseGeocodeLocation(ReqInputLocationFragment.this.location);
        }
    };

    /**
     * Values for the "from_complete", "user_location" and "from_loc" keys. The first two are set
     * by a successful reverse geocode or by the SIM-country fallback in getLocationParams.
     */
    private HashMap<String, String> locationParams = new HashMap<>(3);

    /**
     * A departure city given here is shown as is, and a non-empty field stops onStart from
     * starting a location lookup.
     */
    public static ReqInputLocationFragment newInstance(String arg_departure_city) {
        ReqInputLocationFragment fragment = new ReqInputLocationFragment();
        Bundle args = new Bundle();
        args.putString("arg_departure_city", arg_departure_city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_request_input_location, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        locationInput = (EditText) view.findViewById(R.id.tv_location);
        locationInput.setOnEditorActionListener(this);

        // Sources are tried in order: the fragment argument, then the activity intent extra with
        // the same key. An empty string counts as missing at each step.
        String locationName = null;
        if (getArguments() != null)
            locationName = getArguments().getString("arg_departure_city");

        if (TextUtils.isEmpty(locationName))
            locationName = getActivity().getIntent().getStringExtra("arg_departure_city");

        // The stored location is read even when a name is shown, but it is geocoded only if no
        // name was found.
        location = PrefUtils.getLocation(getContext());
        if (!TextUtils.isEmpty(locationName)) {
            locationInput.setText(locationName);
            locationInput.setSelection(locationName.length());
        } else if (location != null) {
            reverseGeocodeLocation(location);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookup starts only with an empty field, no client built yet and no location, so a
        // restarted fragment that already has a client or a fix does not start another.
        if (TextUtils.isEmpty(locationInput.getText().toString()))
            if (apiClient == null && location == null)
                ensureLocationPermission();
    }

    /**
     * There are three outcomes. With Play Services ready, it connects (if the permission is held)
     * or requests the permission with code 102. A user-resolvable error shows the Play Services
     * dialog with code 122, or a toast if the dialog cannot be shown. Any other error shows a
     * toast with its error string.
     */
    private void ensureLocationPermission() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int isGooglePlayServicesAvailable = api.isGooglePlayServicesAvailable(getActivity());
        if (isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
            if (UtilFunctions.hasPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Each call builds a new client, replacing any earlier one, then connects it if it
                // is not already connected.
                buildApiClient();
                if (apiClient != null) {
                    if (!apiClient.isConnected()) {
                        apiClient.connect();
                    }
                }
            } else {
                // The request goes through the parent fragment with code 102;
                // onRequestPermissionsResult below acts on that code when the result reaches this
                // fragment.
                getParentFragment().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 102);
            }
        } else if (api.isUserResolvableError(isGooglePlayServicesAvailable)) {
            if (!api.showErrorDialogFragment(getActivity(), isGooglePlayServicesAvailable, 122))
                Toast.makeText(getActivity(), GoogleApiAvailability.getInstance().getErrorString(isGooglePlayServicesAvailable), Toast.LENGTH_LONG).show();
        } else {
            String errMsg = GoogleApiAvailability.getInstance().getErrorString(isGooglePlayServicesAvailable);
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 102:
                // A grant re-enters ensureLocationPermission, which now builds and connects the
                // client. A denial or an empty result array shows a snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ensureLocationPermission();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.msg_permission_location_denied, Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 122 is the result of the Play Services error dialog. Cancelled shows a toast,
            // OK re-runs the checks, and any other result code is ignored.
            case 122:
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity().getBaseContext(), "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
                } else if (resultCode == Activity.RESULT_OK) {
                    ensureLocationPermission();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void buildApiClient() {
        // Only the fused location API is added, and the callbacks go to this fragment's
        // onConnected and onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                .addApi((Api) LocationServices.API)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location may be null. In that case a single low-power fix is requested,
        // and the request is also removed in onDestroy while connected.
        location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location == null) {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            locationRequest.setNumUpdates(1);
            // The fix arrives in locationListener, which stores and geocodes it.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        } else {
            LogUtils.info("Location", "onConnected " + location);
            reverseGeocodeLocation(location);
        }
    }

    private void reverseGeocodeLocation(final Location location) {
        // Does nothing if the location is null or the fragment has no view. Otherwise it shows the
        // validating_rl progress view until showAddress hides it.
        if (location != null && getView() != null) {
            View pb = getView().findViewById(R.id.validating_rl);
            pb.setVisibility(View.VISIBLE);
            Observable.create(new Observable.OnSubscribe<Address>() {
                @Override
                public void call(Subscriber<? super Address> subscriber) {
                    // Reads coordinates from the location field, which every caller sets to the
                    // same value it passes in, and runs the blocking Geocoder lookup on the io
                    // scheduler. A null result is emitted as an ordinary item.
                    subscriber.onNext(findAddress(getActivity().getApplicationContext(),
                            ReqInputLocationFragment.this.location.getLatitude(), ReqInputLocationFragment.this.location.getLongitude()));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Address>() {
                @Override
                public void onNext(Address address) {
                    showAddress(address);
                }

                @Override
                public void onCompleted() {
                    // pass
                }

                @Override
                public void onError(Throwable e) {
                    // A failed lookup hides the progress view through showAddress(null) and leaves
                    // the field unchanged.
                    LogUtils.error("Location", "Reverse geocode failed " + e);
                    showAddress(null);
                }

                public void showAddress(Address address) {
                    View rootView = getView();
                    // The view may already be gone when the lookup finishes
                    if (rootView == null) {
                        return;
                    }
                    rootView.findViewById(R.id.validating_rl).setVisibility(View.INVISIBLE);
                    // Only a non-null address changes the text. findAddress returns only addresses
                    // with a non-empty locality, so the locality part is always set.
                    if (address != null) {
                        // With locality "L", country "C" and admin area "A", the field shows "L,
                        // C", user_location becomes "L, C", and from_complete becomes "A,C" with
                        // no space. Without an admin area, from_complete is the country name
                        // alone.
                        String addressLine = address.getLocality() +
                                (TextUtils.isEmpty(address.getCountryName()) ? "" : ", " + address.getCountryName());
                        locationParams.put("from_complete", TextUtils.isEmpty(address.getAdminArea()) ? address.getCountryName()
                                : address.getAdminArea() + (TextUtils.isEmpty(address.getCountryName()) ? "" : "," + address.getCountryName()));
                        locationParams.put("user_location", addressLine);
                        locationInput.setText(addressLine);
                        locationInput.setSelection(addressLine.length());
                    }
                }
            });
        }
    }

    /**
     * Returns the first address with a non-empty locality from up to three lookups of four results
     * each. It returns null when no Geocoder is present, or when no attempt yields such an
     * address, including when every attempt throws IOException. It blocks, so
     * reverseGeocodeLocation runs it on the io scheduler.
     */
    public Address findAddress(Context mContext, double lat, double lng) {
        if (Geocoder.isPresent()) {

            int attempt = 0;

            // Up to three lookups, returning the first address with a locality
            while (attempt < 3) {
                Geocoder geo = new Geocoder(mContext, Locale.getDefault());

                try {
                    // An IOException moves on to the next attempt. A lookup whose results all lack
                    // a locality also uses up an attempt.
                    List<Address> addresses = geo.getFromLocation(lat, lng, 4);

                    for (Address currentAddress : addresses) {
                        if ((currentAddress != null) && (currentAddress.getLocality() != null) && (!currentAddress.getLocality().equals(""))) {
                            return currentAddress;
                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }

                attempt++;
            }

            return null;
        } else {

            return null;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Only logs the code, with no retry or resolution, so the field keeps whatever text it
        // already has.
        LogUtils.error("Location", "Location connection result " + connectionResult.getErrorCode());
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean isDone = false;
        // The listener is set only on locationInput, whose id is tv_location, so every editor
        // action from it hides the keyboard and is reported as handled.
        if (textView.getId() == R.id.tv_location || i == EditorInfo.IME_ACTION_NEXT) {
            UtilFunctions.hideKeyboard(getActivity(), textView.getWindowToken());
            isDone = true;
        }
        return isDone;
    }

    /**
     * Returns the field map itself, so the caller shares later changes; from_loc is always the
     * current text.
     */
    public HashMap<String, String> getLocationParams() {
        String location = locationInput.getText().toString();
        // With no geocode result yet, a value is derived from the SIM country ISO code by scanning
        // the country_phone_codes rows. A row "p q,r" whose second comma field equals the code,
        // ignoring case, yields "q", the second space-separated token of the first field. With no
        // match, cc stays the ISO code, and if cc is still empty the typed text is used. The
        // result goes into both from_complete and user_location.
        if (locationParams.get("from_complete") == null) {
            String cc = UtilFunctions.getSimCountryIso(getActivity());
            String[] array = getResources().getStringArray(R.array.country_phone_codes);
            for (int i = 0; i < array.length; i++) {
                String row = array[i];
                String[] arrRow = row.split(",");
                if (arrRow[1].equalsIgnoreCase(cc)) {
                    cc = arrRow[0].split(" ")[1].trim();
                    break;
                }
            }
            if (TextUtils.isEmpty(cc)) {
                cc = location;
            }
            locationParams.put("from_complete", cc);
            locationParams.put("user_location", cc);
        }
        locationParams.put("from_loc", location);
        return locationParams;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are only removed while connected. A client still connecting is disconnected too.
        if (apiClient != null) {
            if (apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            apiClient.disconnect();
        }
    }
}
