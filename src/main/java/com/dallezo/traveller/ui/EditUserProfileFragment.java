/*
 * Lets the signed-in user edit their name, email, phone number with dial code, birth and
 * anniversary dates, gender and profile picture, then sends one update request. onViewCreated
 * fills the fields from the activity's current user. The save menu item runs validateInputs and
 * then saveProfile, which builds a partial User and executes an UpdateUserRequest; its callback
 * stores the returned user and goes back. A picture change runs through the storage permission, a
 * camera or content chooser, a square crop, and the child UserProfilePicSelection preview and
 * upload, whose callback records the cloud path sent with the next save. The pending request is
 * kept in a field so onStop can unsubscribe it and onStart can run it again.
 */
package com.dallezo.traveller.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.TypefaceUtil;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.ChatHeadImageView;
import com.dallezo.traveller.view.TTTextView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.CountryCodeAdapter;
import unnamed.UpdateUserRequest;
import com.soundcloud.android.crop.Crop;
import rx.Subscription;
import android.support.v4.content.ContextCompat;

/**
 * The host must be a BaseActivity, since getActivity() is cast to it for the action bar and the
 * current user. The host is also notified of picture uploads through the OnPicUploadListener
 * methods below.
 */
public class EditUserProfileFragment extends BaseFragment implements View.OnClickListener, UserProfilePicSelection.OnPicUploadListener {
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText phoneField;
    private EditText dobField;
    private EditText anniversaryField;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout dobLayout;
    private TextInputLayout anniversaryLayout;
    private Spinner genderSpinner;
    private Spinner countrySpinner;
    private ChatHeadImageView profileImageView;

    /**
     * Read from the activity in onViewCreated. saveProfile and buildImageFileName read its id
     * without a null check, so both expect a signed-in user.
     */
    private User currentUser;
    /**
     * Set only when the host context implements ProfileUpdateListener; otherwise it stays null and
     * the success notice is skipped.
     */
    private ProfileUpdateListener listener;
    /**
     * Child fragment found by id in onViewCreated. It is hidden until a crop finishes, and visible
     * while a preview or upload is showing.
     */
    private UserProfilePicSelection picSelectionFragment;
    private ProgressDialog progressDialog;
    /**
     * Destination file of the crop. It is kept in saved state because the crop screen can outlive
     * this fragment instance.
     */
    private Uri cropUri;

    /**
     * Absolute path of the file handed to camera apps as their output. It is read back when a
     * result carries no data, so it is saved and restored with fileName.
     */
    private String outputPath;
    private String fileName;
    /**
     * Cloud path from the last successful upload. While it is null, saveProfile leaves picFileName
     * unset.
     */
    private String cloudPicUrl;
    private Subscription updateSubscription;
    /**
     * Non-null from saveProfile until either callback branch clears it. onStart uses it to resend
     * a request that onStop unsubscribed.
     */
    private UpdateUserRequest pendingUpdate;

    /**
     * The arguments bundle is empty; the fragment takes all of its data from the host activity.
     */
    public static EditUserProfileFragment newInstance() {
        EditUserProfileFragment fragment = new EditUserProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the save item is consumed. Any other id returns false so the activity or other
     * fragments can handle it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.save_menu:
                handled = true;
                saveProfile();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileUpdateListener) {
            listener = (ProfileUpdateListener) context;
        }
    }

    /**
     * Does nothing when validation fails, because the layouts already show their errors. Only the
     * id, names, phone, dates and gender are always set. Email and picture are set only when they
     * changed, and all other User fields keep their defaults.
     */
    private void saveProfile() {
        if (validateInputs()) {
            User userToUpload = new User();
            userToUpload.id = currentUser.id;
            userToUpload.firstName = firstNameField.getText().toString().trim();
            userToUpload.lastName = lastNameField.getText().toString().trim();
            String email = emailField.getText().toString().trim();
            // An email equal to the stored one, ignoring case, is left unset so it is not sent
            // again.
            if (!email.equalsIgnoreCase(currentUser.email)) {
                userToUpload.email = email;
            }
            if (cloudPicUrl != null) {
                userToUpload.picFileName = cloudPicUrl;
            }
            // null when the phone field is empty; validateInputs has already rejected a non-empty
            // invalid number.
            userToUpload.phoneNumber = getFullPhoneNumber();
            // Slashes and mask letters are stripped, so "25/12/1990" becomes "25121990" for the
            // ddMMyyyy parse. An untouched mask "DD/MM/YYYY" strips to "", which fails to parse
            // and leaves dob unset.
            Date dob = parseDate(dobField.getText().toString().replaceAll("[^\\d]", "").trim());
            if (dob != null) {
                userToUpload.dob = DateTimeUtils.formatIsoDay(dob.getTime());
            }
            Date anniversary = parseDate(anniversaryField.getText().toString().replaceAll("[^\\d]", "").trim());
            if (anniversary != null) {
                userToUpload.anniversary = DateTimeUtils.formatIsoDay(anniversary.getTime());
            }
            userToUpload.gender = getGender();
            User.UpdateUser updateRequest = new User.UpdateUser();
            updateRequest.user = userToUpload;
            // Drops an earlier in-flight request so only one callback can arrive for this screen.
            if (updateSubscription != null) updateSubscription.unsubscribe();
            pendingUpdate = new UpdateUserRequest(updateRequest);
            updateSubscription = getRequestManager().execute(pendingUpdate, updateCallback);
            // The indeterminate, cancelable dialog is dismissed by updateCallback in both its
            // success and error paths.
            progressDialog = ProgressDialog.show(getActivity(), null, "Updating Profile.", true, true);
        }
    }

    /**
     * A request cut off by onStop is executed again from pendingUpdate. The dialog's message is
     * reset only if it is still on screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (pendingUpdate != null) {
            updateSubscription = getRequestManager().execute(pendingUpdate, updateCallback);
            if (progressDialog.isShowing()) {
                progressDialog.setMessage("Updating Profile.");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing stops the callback from touching views while stopped; pendingUpdate stays
        // set for the next onStart.
        if (updateSubscription != null) updateSubscription.unsubscribe();
    }

    /**
     * Checks every field without stopping at the first failure, so each layout shows or clears its
     * own error in one pass. Returns true only when none failed.
     */
    private boolean validateInputs() {
        boolean error = false;
        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            firstNameLayout.setError("First name can't be empty.");
            error = true;
        } else {
            firstNameLayout.setError(null);
        }
        if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            lastNameLayout.setError("Last name can't be empty.");
            error = true;
        } else {
            lastNameLayout.setError(null);
        }
        if (!UtilFunctions.isValidEmail(emailField.getText().toString().trim())) {
            emailLayout.setError(getString(R.string.msg_invalid_email));
            error = true;
        } else {
            emailLayout.setError(null);
        }
        String phone = phoneField.getText().toString().trim();
        // The dial code is the text before the first space of the selected country label, the same
        // split that findCountryIndex and getFullPhoneNumber use.
        String countryCode = ((String) countrySpinner.getSelectedItem()).split(" ")[0];
        // Phone is optional: an empty field passes, and only a non-empty number is checked against
        // the dial code.
        if (!phone.isEmpty() && !UtilFunctions.isValidNumberPair(phone, countryCode)) {
            phoneLayout.setError(getString(R.string.msg_invalid_phone));
            error = true;
        } else {
            phoneLayout.setError(null);
        }

        // Dates are optional as well. The masked placeholder strips to an empty string and clears
        // the error rather than failing.
        String dobStr = dobField.getText().toString().replaceAll("[^\\d]", "").trim();
        if (!dobStr.isEmpty()) {
            Date date = parseDate(dobStr);
            if (date == null) {
                dobLayout.setError(getString(R.string.msg_invalid_date));
                error = true;
            } else {
                dobLayout.setError(null);
            }
        } else {
            dobLayout.setError(null);
        }

        String anniversaryDateStr = anniversaryField.getText().toString().replaceAll("[^\\d]", "").trim();
        if (!anniversaryDateStr.isEmpty()) {
            Date date = parseDate(anniversaryDateStr);
            if (date == null) {
                anniversaryLayout.setError(getString(R.string.msg_invalid_date));
                error = true;
            } else {
                anniversaryLayout.setError(null);
            }
        } else {
            anniversaryLayout.setError(null);
        }
        return !error;
    }

    /**
     * Non-lenient parsing rejects impossible days instead of rolling them over: "29022001" throws
     * because 2001 is not a leap year, and the method returns null. A parsed year outside
     * 1900–2100 also gives null, matching the range DateTextWatcher clamps to.
     */
    private Date parseDate(String str) {
        Date date;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        sdf.setLenient(false);
        try {
            date = sdf.parse(str);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            if (year < 1900 || year > 2100) {
                date = null;
            }
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Restores the camera output path, file name and crop target. Camera and crop activities
     * return to onActivityResult, which needs them even if the fragment was recreated meanwhile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString("arg_output_absolute_path");
            fileName = savedInstanceState.getString("arg_file_name");
            String cropUriString = savedInstanceState.getString("arg_crop_uri");
            if (cropUriString != null) {
                cropUri = Uri.parse(cropUriString);
            }
        }
    }

    /**
     * The toolbar becomes the activity's support action bar, which the picture preview later hides
     * and shows. Navigation clicks are routed to the activity's back handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.title_edit_profile));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        ((BaseActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        profileImageView = (ChatHeadImageView) view.findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(this);
        view.findViewById(R.id.edit_btn).setOnClickListener(this);

        firstNameField = (EditText) view.findViewById(R.id.first_name);
        lastNameField = (EditText) view.findViewById(R.id.last_name);
        phoneField = (EditText) view.findViewById(R.id.phone);
        countrySpinner = (Spinner) view.findViewById(R.id.country);
        emailField = (EditText) view.findViewById(R.id.email);
        dobField = (EditText) view.findViewById(R.id.dob);
        anniversaryField = (EditText) view.findViewById(R.id.anniversary_date);

        genderSpinner = (Spinner) view.findViewById(R.id.gender);
        // Position 0 of this adapter is the "Gender" placeholder, which getGender maps to null.
        genderSpinner.setAdapter(new GenderSpinnerAdapter(getActivity()));

        Typeface typeface = TypefaceUtil.getTypeface(getContext(), TypefaceUtil.NORMAL);
        firstNameLayout = (TextInputLayout) view.findViewById(R.id.first_name_layout);
        firstNameLayout.setTypeface(typeface);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.last_name_layout);
        lastNameLayout.setTypeface(typeface);
        emailLayout = (TextInputLayout) view.findViewById(R.id.email_layout);
        emailLayout.setTypeface(typeface);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.phone_layout);
        phoneLayout.setTypeface(typeface);
        dobLayout = (TextInputLayout) view.findViewById(R.id.dob_layout);
        dobLayout.setTypeface(typeface);
        anniversaryLayout = (TextInputLayout) view.findViewById(R.id.anniversary_layout);
        anniversaryLayout.setTypeface(typeface);
        return view;
    }

    /**
     * Each resource entry is "label,isoCode". Only the label is shown. The first guess is the
     * entry whose ISO code matches the SIM country, falling back to "IN". A match of the user's
     * stored dial code against the labels overrides that guess.
     */
    private void setupCountrySpinner(String countryCode) {
        TelephonyManager telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        // An empty SIM country, like a missing TelephonyManager, falls through to the "IN" default
        // below.
        String simCountry = telephonyManager == null ? "" : telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = "IN";
        }
        int selectedIndex = 0;
        String[] countriesList = getResources().getStringArray(R.array.countries_codes);
        String[] displayDataArray = new String[countriesList.length];
        for (int i = 0; i < countriesList.length; i++) {
            String datum = countriesList[i];
            String[] codeData = datum.split(",");
            String code = codeData[1].trim();
            String label = codeData[0];
            if (code.equalsIgnoreCase(simCountry.trim())) {
                selectedIndex = i;
            }
            displayDataArray[i] = label;
        }
        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(), R.layout.spinner_country_item, displayDataArray);
        int index = findCountryIndex(displayDataArray, countryCode);
        if (index >= 0) {
            selectedIndex = index;
        }
        countrySpinner.setAdapter(adapter);
        // Index 0 is skipped because a newly set spinner already selects it. Other indexes are
        // applied 200 ms after setAdapter through a posted Runnable.
        if (selectedIndex > 0) {
            final int delayedIndex = selectedIndex;
            countrySpinner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    countrySpinner.setSelection(delayedIndex);
                }
            }, 200);
        }
    }

    /**
     * Only labels with exactly two space-separated parts are compared; their first part is matched
     * case-insensitively with countryCode. Returns -1 when countryCode is null or nothing matches,
     * and the caller then keeps the SIM-based index.
     */
    private int findCountryIndex(String[] countryDetails, String countryCode) {
        int idx = -1;
        for (int i = 0; i < countryDetails.length; i++) {
            String details = countryDetails[i];
            String[] split = details.split(" ");
            if (split.length == 2) {
                String dialCode = split[0];
                if (!TextUtils.isEmpty(dialCode) && dialCode.trim().equalsIgnoreCase(countryCode)) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment is looked up by id and hidden at once, so the edit form shows first.
        picSelectionFragment = (UserProfilePicSelection) getChildFragmentManager().findFragmentById(R.id.pic_selection_frag);
        getChildFragmentManager().beginTransaction().hide(picSelectionFragment).commit();
        // With no current user the fields stay empty, and the date watchers are never attached.
        currentUser = ((BaseActivity) getActivity()).getCurrentUser();
        if (currentUser != null) {
            // Hint animation is turned off around each setText so the floating label moves
            // straight into place while the form is filled.
            firstNameLayout.setHintAnimationEnabled(false);
            firstNameField.setText(currentUser.firstName);
            firstNameLayout.setHintAnimationEnabled(true);
            lastNameLayout.setHintAnimationEnabled(false);
            lastNameField.setText(currentUser.lastName);
            lastNameLayout.setHintAnimationEnabled(true);
            emailLayout.setHintAnimationEnabled(false);
            emailField.setText(currentUser.email);
            emailLayout.setHintAnimationEnabled(true);
            phoneLayout.setHintAnimationEnabled(false);
            String phoneNumber = currentUser.phoneNumber;
            if (!TextUtils.isEmpty(currentUser.countryCode)) {
                // The stored country code is removed from the stored number so the field holds
                // only the local part. A null number becomes "" here.
                phoneNumber = currentUser.phoneNumber == null ? "" : phoneNumber.replace(currentUser.countryCode, "");
            }
            phoneField.setText(phoneNumber);
            setupCountrySpinner(currentUser.countryCode);
            phoneLayout.setHintAnimationEnabled(true);
            // The stored date string and its pattern yyyy-MM-dd go to
            // DateTimeUtils.formatSlashDate. The watcher is added before setText so the initial
            // text also passes through the DD/MM/YYYY mask.
            String tmp = DateTimeUtils.formatSlashDate(currentUser.dob, "yyyy-MM-dd");
            dobField.addTextChangedListener(new DateTextWatcher(dobField));
            dobLayout.setHintAnimationEnabled(false);
            dobField.setText(tmp);
            dobLayout.setHintAnimationEnabled(true);
            tmp = DateTimeUtils.formatSlashDate(currentUser.anniversary, "yyyy-MM-dd");
            anniversaryField.addTextChangedListener(new DateTextWatcher(anniversaryField));
            anniversaryLayout.setHintAnimationEnabled(false);
            anniversaryField.setText(tmp);
            anniversaryLayout.setHintAnimationEnabled(true);
            // "MALE" and "FEMALE" select spinner positions 1 and 2, matched without regard to
            // case. Any other value leaves the placeholder at position 0.
            if (currentUser.gender != null) {
                if (currentUser.gender.equalsIgnoreCase("MALE")) {
                    genderSpinner.setSelection(1);
                } else if (currentUser.gender.equalsIgnoreCase("FEMALE")) {
                    genderSpinner.setSelection(2);
                }
            }
            profileImageView.setUrlAndName(currentUser.picFileName, UtilFunctions.getDisplayName(currentUser));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fileName is saved only together with outputPath, since launchImageChooser sets both at
        // once.
        if (outputPath != null) {
            outState.putString("arg_file_name", fileName);
            outState.putString("arg_output_absolute_path", outputPath);
        }
        if (cropUri != null) {
            outState.putString("arg_crop_uri", cropUri.toString());
        }
    }

    /**
     * The picture and its edit button both start the same image flow.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
            case R.id.profile_image:
                onImageButtonClick();
                break;
            default:
                break;
        }
    }

    private void onImageButtonClick() {
        // Request code 2 is shared by the permission request and the chooser, so
        // onRequestPermissionsResult and onActivityResult both match on it.
        if (ensureStoragePermission(2)) {
            launchImageChooser(2);
        }
    }

    /**
     * Returns true below API 23 or when write access is already granted. Otherwise it asks for the
     * permission and returns false, and the chooser is launched later from
     * onRequestPermissionsResult.
     */
    public boolean ensureStoragePermission(int requestCode) {
        boolean permissionAvailable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                permissionAvailable = false;
            }
        }
        return permissionAvailable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only one permission is requested, so only the first result is checked. When
                // access is granted, the chooser opens with the same request code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.e("EditUserProfile", "Permission Granted");
                    launchImageChooser(requestCode);
                } else {
                    Snackbar.make(getView(), "You don't have permission to upload documents", Snackbar.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The user id plus the current time in milliseconds gives a new name on each call, in the form
     * UserImage_<id>_<millis>.jpeg.
     */
    private String buildImageFileName() {
        return "UserImage_" + currentUser.id + "_" + System.currentTimeMillis() + ".jpeg";
    }

    /**
     * Creates an empty file in the cache directory and gives its FileProvider URI to every camera
     * app as EXTRA_OUTPUT. The path goes to outputPath for the result. A content picker accepting
     * any type is the chooser's main intent, with the camera intents added as extra choices.
     */
    private void launchImageChooser(int requestCode) {
        fileName = buildImageFileName();
        File destFile = StorageUtils.getCacheFile(getActivity(), true);
        if (!destFile.exists()) {
            destFile.mkdirs();
        }
        File file = new File(destFile, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        outputPath = file.getAbsolutePath();
        Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.dallezo.traveller.provider", file);
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = getActivity().getPackageManager().queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            // Read and write access is granted to every package that handles image capture,
            // including those whose name contains "contact". Those packages are not offered as a
            // camera choice.
            getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!packageName.contains("contact")) {
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                cameraIntents.add(intent);
            }
        }

        Intent galleryIntent = new Intent();

        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Multiple selection exists only from API 18. onActivityResult then reads the first
        // ClipData item when no single data URI is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Uri imageUri;
            boolean isCameraImage = true;
            // With no data URI or ClipData, the camera is taken to have written into outputPath. A
            // result that has either counts as a camera result only when its action says so.
            if (data != null && (data.getData() != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getClipData() != null))) {
                String action = data.getAction();
                isCameraImage = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            // A camera result is read from outputPath, which onCreate restores if the fragment was
            // recreated while the camera was open.
            if (isCameraImage) {
                imageUri = Uri.fromFile(new File(outputPath));
            } else {
                // With multiple selection the picker may return only ClipData. The first item is
                // used, and an empty clip gives null and the invalid-selection toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.getData() == null) {
                    ClipData clipData = data.getClipData();
                    if (clipData.getItemCount() > 0) {
                        imageUri = clipData.getItemAt(0).getUri();
                    } else {
                        imageUri = null;
                    }
                } else {
                    imageUri = data.getData();
                }
            }
            if (imageUri == null) {
                Toast.makeText(getActivity().getApplicationContext(), "Invalid Image selection.", Toast.LENGTH_LONG).show();
            } else {
                // Anything that is not an image MIME type is rejected with the same toast as a
                // missing URI.
                String mimeType = StorageUtils.getMimeType(getActivity(), imageUri.toString());
                if (mimeType != null && StorageUtils.isImageMimeType(mimeType)) {
                    String path;
                    // content: and file: URIs are resolved to a path through StorageUtils. Any
                    // other string is used as a path as it is.
                    if (imageUri.toString().startsWith("content:") || imageUri.toString().startsWith("file:")) {
                        path = StorageUtils.getPathFromUri(getActivity(), imageUri);
                    } else {
                        path = imageUri.toString();
                    }
                    File destDir = StorageUtils.getCacheFile(getActivity(), true);
                    // The crop output goes to the cache directory under the source file's name.
                    // cropUri is kept in a field because the crop result arrives in a later call.
                    String name = new File(path).getName();
                    File destFile = new File(destDir, name);
                    cropUri = Uri.fromFile(destFile);
                    // A resolved path that still starts with "content" is parsed back into a URI.
                    // Anything else is treated as a file path.
                    Uri sourceUri = path.startsWith("content") ? Uri.parse(path) : Uri.fromFile(new File(path));
                    // The crop is started with this fragment as the target, so its REQUEST_CROP
                    // result comes back to this method.
                    Crop.of(sourceUri, cropUri).asSquare().start(getActivity(), EditUserProfileFragment.this);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Invalid Image selection.", Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == Crop.REQUEST_CROP) {
            // Result of the crop screen
            getChildFragmentManager().beginTransaction().show(picSelectionFragment).commitAllowingStateLoss();
            ((BaseActivity) getActivity()).getSupportActionBar().hide();
            // The preview gets the cropped file and the fileName made in launchImageChooser; for a
            // picked image that is still the camera file's name.
            picSelectionFragment.showPreview(cropUri.getPath(), fileName);
        }
    }

    /**
     * The isAdded guard skips UI work if the upload ends after the fragment has left its activity.
     * commitAllowingStateLoss lets the hide go through even after state was saved.
     */
    @Override
    public void onUploadSucceeded(String cachePath, String cloudPath) {
        if (isAdded()) {
            cloudPicUrl = cloudPath;
            LogUtils.debug("EditUserProfile", "Cloud Url => " + cloudPath + " LocalUrl => " + cachePath);
            getChildFragmentManager().beginTransaction().hide(picSelectionFragment).commitAllowingStateLoss();
            ((BaseActivity) getActivity()).getSupportActionBar().show();
            Toast.makeText(getActivity(), "Upload success.", Toast.LENGTH_SHORT).show();
            // The avatar shows the local cached copy. The cloud path is kept only in cloudPicUrl
            // until the next save.
            profileImageView.setUrlAndName(new File(cachePath).getPath(), UtilFunctions.getDisplayName(currentUser));
        }
    }

    /**
     * cloudPicUrl keeps its earlier value, so a failed upload leaves the picture sent by
     * saveProfile unchanged.
     */
    @Override
    public void onUploadFailed(String path) {
        if (isAdded()) {
            Toast.makeText(getActivity(), "Error in uploading image. Please try again.", Toast.LENGTH_SHORT).show();
            getChildFragmentManager().beginTransaction().hide(picSelectionFragment).commit();
            ((BaseActivity) getActivity()).getSupportActionBar().show();
        }
    }

    /**
     * For the host activity to call on back press. While the preview is visible, it cancels the
     * transfer, hides the preview, restores the action bar and returns true so the host does not
     * also go back. Otherwise it returns false.
     */
    public boolean handleBackPress() {
        boolean handled = false;
        if (picSelectionFragment.isVisible()) {
            picSelectionFragment.cancelTransfer();
            getChildFragmentManager().beginTransaction().hide(picSelectionFragment).commit();
            ((BaseActivity) getActivity()).getSupportActionBar().show();
            handled = true;
        }
        return handled;
    }

    /**
     * Maps spinner positions 1 and 2 to "male" and "female". The placeholder at 0 gives null, so
     * saveProfile leaves gender unset.
     */
    public String getGender() {
        String gender = null;
        switch (genderSpinner.getSelectedItemPosition()) {
            case 1:
                gender = "male";
                break;
            case 2:
                gender = "female";
                break;
            default:
                gender = null;
                break;
        }
        return gender;
    }

    /**
     * Prefixes the number with the dial code, the text before the first space of the selected
     * label, with no separator. Returns null for an empty or invalid number.
     */
    public String getFullPhoneNumber() {
        String phone = phoneField.getText().toString().trim();
        String countryCode = ((String) countrySpinner.getSelectedItem()).split(" ")[0];
        return TextUtils.isEmpty(phone) || !UtilFunctions.isValidNumberPair(phone, countryCode) ? null : countryCode + phone;
    }

    /**
     * Both branches dismiss the dialog and clear pendingUpdate, so a finished request is not sent
     * again by onStart.
     */
    private ApiCallback<User.UpdateUser> updateCallback = new ApiCallback<User.UpdateUser>() {
        @Override
        protected void onSuccess(User.UpdateUser data) {
            handleUpdateResult(data);
        }

        @Override
        protected void onError(ApiError error) {
            progressDialog.dismiss();
            pendingUpdate = null;
            // The ApiError becomes an APIResponse, and its error field is shown after string
            // concatenation.
            APIResponse response = NetworkUtils.buildErrorResponse(getContext(), error, true);
            showErrorMessage("" + response.error);
        }

        // On success the returned user keeps the current user's loginSource before it is saved to
        // preferences and set as BaseActivity's current user. Then the listener is told, a toast
        // is shown and the screen goes back. On failure the server's error text is shown and the
        // form stays.
        protected void handleUpdateResult(User.UpdateUser result) {
            progressDialog.dismiss();
            pendingUpdate = null;
            if (result.success) {
                result.user.loginSource = currentUser.loginSource;
                PrefUtils.saveUser(getActivity(), result.user);
                BaseActivity.updateCurrentUser(result.user);
                if (listener != null) listener.onProfileUpdated();
                Toast.makeText(getActivity(), "Your Profile is updated!", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            } else {
                showErrorMessage(result.error);
            }
        }
    };

    /**
     * Implemented by the host activity, which is called once after a successful save.
     */
    public interface ProfileUpdateListener {
        void onProfileUpdated();
    }

    /**
     * Masks an EditText as DD/MM/YYYY while the user types. Missing digits are filled from the
     * letter pattern, and a complete date has its month, year and day clamped to real values. It
     * keeps the last text it wrote so its own setText does not get processed again.
     */
    static class DateTextWatcher implements TextWatcher {
        private EditText editText;

        private String previousText = "";
        private String DATE_PATTERN = "DDMMYYYY";

        private Calendar calendar = Calendar.getInstance();

        public DateTextWatcher(EditText editText) {
            this.editText = editText;
            // The watcher's Calendar is stored as the field's tag.
            this.editText.setTag(calendar);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // setText below calls onTextChanged again with previousText, and this equality check
            // skips that nested call. Empty text is always processed, so clearing the field brings
            // back the full mask.
            if (!s.toString().equals(previousText) || s.toString().isEmpty()) {
                String clean = s.toString().replaceAll("[^\\d]", "");
                String cleanC = previousText.replaceAll("[^\\d]", "");

                int cl = clean.length();
                int sel = cl;
                // The cursor goes after the typed digits plus one slash for each finished pair
                // before the year. For "1225" it is 4 + 2 = 6, which lands just after "12/25/" in
                // "12/25/YYYY".
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                // Digits unchanged: step the cursor back one position.
                if (clean.equals(cleanC)) sel--;
                if (clean.length() < 8) {
                    // Short input is padded from the pattern letters: "1225" becomes "1225" +
                    // "YYYY".
                    clean = clean + DATE_PATTERN.substring(clean.length());
                } else {
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));
                    if (mon > 12) mon = 12;
                    // The day is set to 1 before the month and year, so getActualMaximum reports
                    // the length of the typed month rather than one shifted by an earlier day.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, mon - 1);
                    if (year < 1900) {
                        year = 1900;
                    } else if (year > 2100) {
                        year = 2100;
                    }
                    calendar.set(Calendar.YEAR, year);
                    // The day is capped at the month's length: "31022001" gives 28 for February
                    // 2001 and becomes "28/02/2001".
                    day = (day > calendar.getActualMaximum(Calendar.DATE)) ? calendar.getActualMaximum(Calendar.DATE) : day;
                    // The year is clamped to 1900–2100, so it always prints as four digits and
                    // clean stays eight characters long for the slicing below.
                    clean = String.format("%02d%02d%02d", day, mon, year);
                }
                String newClean = String.format("%s/%s/%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8));
                sel = sel < 0 ? 0 : sel;
                previousText = newClean;
                editText.setText(previousText);
                // The cursor is clamped to the 10-character masked text.
                editText.setSelection(sel < previousText.length() ? sel : previousText.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Three fixed entries, where the "Gender" placeholder at 0 and Male and Female at 1 and 2
     * match the positions used by getGender and onViewCreated.
     */
    public static class GenderSpinnerAdapter extends ArrayAdapter<String> {
        private static final String[] GENDER_OPTIONS = {"Gender", "Male", "Female"};

        public GenderSpinnerAdapter(Context context) {
            super(context, android.R.layout.simple_expandable_list_item_1, GENDER_OPTIONS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflateGenderItem(position, convertView, parent);
            int padding = (int) getContext().getResources().getDimension(R.dimen.padding);
            // The closed spinner view gets half the padding on its left, so a dimension of 16 px
            // gives 8 px there and 16 px on the other sides.
            view.setPadding((padding >> 1), padding, padding, padding);
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return inflateGenderItem(position, convertView, parent);
        }

        /**
         * Reuses convertView when one is given and inflates layout_gender_item otherwise, then
         * sets the option text on its name view.
         */
        private View inflateGenderItem(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_gender_item, parent, false);
            }
            TTTextView nameView = (TTTextView) convertView.findViewById(R.id.name);
            nameView.setText(getItem(position));
            return convertView;
        }
    }
}
