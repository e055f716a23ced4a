/*
 * Collects one traveler's booking details: a name, an age and attached documents, all written into
 * the TravelerInfo passed in the arguments. The age group sets the spinner's range. Position 0 is
 * a prompt that stores age 0, and validation rejects it. Adding a document first checks storage
 * permission on Android M and later. It then offers camera apps, which write into a cache file
 * whose path survives state saves, alongside a content picker, and each accepted file adds a row.
 * Save validates the input, pops the back-stack entry named after this traveler's number, and
 * passes the info to the host's listener.
 */
package com.dallezo.traveller.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.R;
import com.dallezo.traveller.model.TravelerInfo;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;
import android.support.v4.content.ContextCompat;

/**
 * Fragment to input user information.
 */
public class TravelerInfoInputFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameInput;
    private Spinner ageSpinner;
    private LinearLayout docSection;
    private LinearLayout docContainer;
    private TTButton saveButton;
    private TravelerInfo travelerInfo;
    private TravelerInfoListener listener;
    private TTButton addDocButton;
    /**
     * Comes from travelerInfo; it appears in the title and forms the back-stack entry name that
     * save pops.
     */
    private int travelerCount;
    /**
     * Absolute path of the file given to the camera as output. It is kept in instance state
     * because the activity can be recreated while the camera is open.
     */
    private String outputPath;
    /**
     * "adult" selects ages 18 to 100; any other group selects 3 to 17.
     */
    private String ageGroup = "adult";
    private int minAge;
    private int maxAge;
    private int invoiceId;
    private String travelerId;
    private TTTextView titleView;
    /**
     * When true, onCreateAnimation returns a zero-length slide so the screen leaves without a
     * visible animation.
     */
    private boolean isNavigatingBack = false;

    public void setNavigatingBack(boolean navigatingBack) {
        isNavigatingBack = navigatingBack;
    }

    /**
     * Has the same effect as setNavigatingBack(true).
     */
    public void navigateBack() {
        setNavigatingBack(true);
    }

    public interface TravelerInfoListener {
        void onTravelerInfoSaved(TravelerInfo travelerInfo, int travelerCount);
    }

    public static TravelerInfoInputFragment newInstance(String ageGroup, int invoiceId, TravelerInfo
            travelerInfo) {
        TravelerInfoInputFragment fragment = new TravelerInfoInputFragment();
        Bundle args = new Bundle();
        args.putString("arg_age_group", ageGroup);
        args.putInt("invoice_id", invoiceId);
        args.putParcelable("arg_traveler_info", Parcels.wrap(travelerInfo));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (isNavigatingBack) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_exit);
            animation.setDuration(0);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments exist, which newInstance guarantees.
        ageGroup = getArguments().getString("arg_age_group");
        invoiceId = getArguments().getInt("invoice_id");

        // Example: "adult" gives 18..100, so the spinner holds 84 entries (the prompt plus 83
        // ages); "child" gives 3..17.
        minAge = ageGroup.equals("adult") ? 18 : 3;
        maxAge = ageGroup.equals("adult") ? 100 : 17;
        // Restores the camera output path so that a result arriving after recreation can still
        // find the file.
        if (savedInstanceState != null) {
            outputPath = savedInstanceState.getString("arg_output_absolute_path");
        }
        travelerInfo = (TravelerInfo) Parcels.unwrap(getArguments()
                .getParcelable("arg_traveler_info"));
        travelerCount = travelerInfo.travelerCount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_traveler_info, container, false);

        titleView = (TTTextView) view.findViewById(R.id.txt_title);
        // The title joins the title-cased age group and the traveler number.
        titleView.setText(UtilFunctions.toTitleCase(ageGroup) + " " + travelerCount);
        nameInput = (EditText) view.findViewById(R.id.edt_traveler_name);
        ageSpinner = (Spinner) view.findViewById(R.id.spinner_age);
        docContainer = (LinearLayout) view.findViewById(R.id.layout_docs);
        docSection = (LinearLayout) view.findViewById(R.id.layout_doc_section);
        saveButton = (TTButton) view.findViewById(R.id.btn_save);
        addDocButton = (TTButton) view.findViewById(R.id.btn_add_doc);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.plus_one_toolbar);
        toolbar.setTitle(R.string.title_book_package);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before popping so that the exit animation created by the pop is
                // the instant one.
                isNavigatingBack = true;
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        saveButton.setOnClickListener(this);
        addDocButton.setOnClickListener(this);

        // Options are the "Age" prompt at position 0, followed by every age from minAge to maxAge.
        ageSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout
                .spinner_item_age, android.R.id.text1, buildAgeOptions(minAge, maxAge)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The closed spinner shows the prompt unchanged and any age with a " yrs" suffix,
                // for example "25 yrs".
                if (position != 0) {
                    TextView label = (TextView) view.findViewById(android.R.id.text1);
                    label.setText(getItem(position) + " yrs");
                }

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Dropdown rows show the plain value without the suffix.
                View view = super.getView(position, convertView, parent);
                TextView label = (TextView) view.findViewById(android.R.id.text1);
                label.setText(getItem(position));
                return view;
            }
        });
        ageSpinner.setOnItemSelectedListener(ageSelectedListener);

        // Runs after the adapter is set, because restoring the age calls setSelection on its
        // items.
        populateFields();

        return view;
    }

    AdapterView.OnItemSelectedListener ageSelectedListener = new AdapterView
            .OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 stores 0, meaning no age was chosen; other positions parse the numeric
            // label.
            travelerInfo.age = position != 0 ? Integer.parseInt((String) parent.getAdapter().getItem
                    (position)) : 0;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the host activity only when it implements
        // TravelerInfoListener.
        if (context instanceof TravelerInfoListener) {
            listener = (TravelerInfoListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                travelerInfo.name = nameInput.getText().toString().trim();
                // validateName returns true when it has reported a problem, so save runs only when
                // it returns false.
                if (!validateName()) {
                    saveTravelerInfo();
                }
                break;
            case R.id.btn_add_doc:
                // Request code 500 is used for both the permission request and the picker result,
                // and onActivityResult checks for 500.
                if (!checkStoragePermission(500)) {
                    // The picker is started from onRequestPermissionsResult once access is granted.
                } else {
                    startDocumentPicker(500,
                            newImageFileName());
                }

                break;
            default:
                break;
        }
    }

    /**
     * The name is checked before the age, and only the first problem found is shown.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(travelerInfo.name)) {
            showSnackbar("Please Enter Name of traveler");
        } else if (travelerInfo.age == 0) {
            showSnackbar("Please select age of traveler");
        } else
            return false;

        return true;
    }

    private void showSnackbar(String message) {
        View view = getActivity().findViewById(R.id.coordinatorLayout);
        Snackbar snack = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        snack.show();

    }

    private void saveTravelerInfo() {
        // The inclusive pop removes the entry named with this traveler's number and everything
        // above it, then the listener receives the info.
        getActivity().getSupportFragmentManager().popBackStack("TravelerInfoInputFragment" +
                travelerCount, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        listener.onTravelerInfoSaved(travelerInfo, travelerCount);
    }

    /**
     * The array has one slot for the prompt plus one per age, inclusive. Example: 3..17 gives
     * 17-3+2 = 16 entries, "Age","3",…,"17".
     */
    String[] buildAgeOptions(int min, int max) {
        String[] ageOptions = new String[max - min + 2];
        ageOptions[0] = "Age";
        for (int i = min, j = 1; i <= max; i++, j++) {
            ageOptions[j] = String.valueOf(i);
        }

        return ageOptions;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The field's text is copied into travelerInfo untrimmed; the save path trims it.
        outState.putString("arg_output_absolute_path", outputPath);
        EditText editText = (EditText) getView().findViewById(R.id.edt_traveler_name);
        travelerInfo.name = editText.getText().toString();
    }

    private void populateFields() {
        // The invoice id from travelerInfo replaces the value read from the arguments in onCreate.
        invoiceId = travelerInfo.invoiceId;
        travelerId = travelerInfo.travelerId;
        if (travelerInfo.name != null) {
            nameInput.setText(travelerInfo.name);
        }
        if (travelerInfo.age != 0) {
            // Inverts the spinner mapping: position = age - minAge + 1. An adult aged 25 gives
            // 25-18+1 = 8, whose label is "25".
            ageSpinner.setSelection(travelerInfo.age - minAge + 1);
        }
        int i = 0;
        // Rows are numbered from 1, and only the first row has no divider before it.
        for (TravelerInfo.DocInfo docInfo : travelerInfo.docInfoList) {
            addDocumentView(docInfo, i != 0, i + 1);
            i++;
        }

        if (travelerInfo.docInfoList.size() > 0) {
            docSection.setVisibility(View.VISIBLE);
        }
    }

    private void addDocumentView(final TravelerInfo.DocInfo docInfo, boolean addDivider, int docCount) {
        docSection.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (1 * getResources().getDisplayMetrics().density));
        if (addDivider) {
            View dividerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_divider,
                    docContainer, false);
            docContainer.addView(dividerView, dividerParams);
        }
        // A document without a description is labelled "Document" plus its number.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_doc,
                docContainer, false);

        ((TTTextView) view.findViewById(R.id.txt_doc_desc)).setText(TextUtils.isEmpty(docInfo.desc) ?
                "Document" + docCount : docInfo.desc);
        // Only cancellable documents get the remove icon. Documents added through onActivityResult
        // are cancellable. The icon's tag holds the DocInfo so that the remove listener can find
        // it.
        if (docInfo.isCancellable) {
            final ImageView removeIcon = (ImageView) view.findViewById(R.id.ic_delete);
            removeIcon.setVisibility(View.VISIBLE);
            removeIcon.setOnClickListener(removeDocListener);
            removeIcon.setTag(docInfo);

            // Enlarges the touch area of the small remove icon once it has been laid out.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Rect delegateArea = new Rect();
                    ImageView delegate = removeIcon;
                    delegate.getHitRect(delegateArea);

                    // The hit area grows by 150 px on every side. The delegate is installed on the
                    // icon's parent only when that parent is a View.
                    delegateArea.top -= 150;
                    delegateArea.bottom += 150;
                    delegateArea.left -= 150;
                    delegateArea.right += 150;

                    TouchDelegate touchDelegate = new TouchDelegate(delegateArea, delegate);
                    if (View.class.isInstance(delegate.getParent())) {
                        ((View) delegate.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }

        docContainer.addView(view, layoutParams);
    }

    private View.OnClickListener removeDocListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The document is removed from the model by matching the DocInfo stored in the icon's
            // tag.
            travelerInfo.docInfoList.remove((TravelerInfo.DocInfo) view.getTag());

            // Dividers sit between rows, as in row, divider, row. Removing a row also removes one
            // adjacent divider: the one before it, or the one after it at index 1 for the first
            // row. Example: removing the row at index 2 removes the divider at 1 and then the row
            // itself. An index of -1 removes no divider.
            int index = UtilFunctions.indexOfChild(docContainer, (ViewGroup) view.getParent());
            if (index == -1 || index == 0) {
                if (index == 0 && docContainer.getChildCount() > 1) {
                    docContainer.removeViewAt(1);
                }
            } else {
                docContainer.removeViewAt(index - 1);
            }
            docContainer.removeView((ViewGroup) view.getParent());
            // The section is hidden once no documents remain.
            if (travelerInfo.docInfoList.size() == 0) {
                docSection.setVisibility(View.GONE);
            }
        }
    };

    private String newImageFileName() {
        // A timestamp in milliseconds makes each camera output name distinct.
        return "img_" + System.currentTimeMillis() + ".png";
    }

    private void startDocumentPicker(int requestCode, String fileName) {


        // The returned location is used as a directory and is created if missing.
        File image = StorageUtils.getCacheFile(getActivity(), true);
        if (!image.exists()) {
            image.mkdirs();
        }
        File file = new File(image, fileName);
        if (!file.exists()) {
            try {
                // The empty file is created in advance. An IOException is printed and the picker
                // still opens.
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Stored for onActivityResult and for onSaveInstanceState.
        outputPath = file.getAbsolutePath();

        // The authority passed here must match the FileProvider declared for the app, or
        // getUriForFile throws.
        Uri outputUri = FileProvider.getUriForFile(getActivity(), "com.dallezo.traveller.provider",
                file);
        List<Intent> intentList = new ArrayList<>();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoList = getActivity()
                .getPackageManager()
                .queryIntentActivities(cameraIntent, 0);
        // Each camera app gets its own explicit intent, along with read and write grants on the
        // output Uri, because it writes into this app's file.
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            Intent intent = new Intent(cameraIntent);

            getActivity().grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo
                    .activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intentList.add(intent);
        }

        // The chooser offers a local-only picker for any type, with the camera intents added as
        // initial choices.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("*/*");
        galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[
                intentList.size()]));

        startActivityForResult(chooserIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            boolean isCamera;

            // Camera apps given EXTRA_OUTPUT may return no data, so a result without a Uri is
            // treated as a camera capture.
            if (data == null || data.getData() == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            // A camera result is read from the saved output path; a picker result uses the
            // returned Uri.
            Uri selectedImageUri = isCamera ? Uri.fromFile(new File(outputPath)) : data.getData();

            String filePath = StorageUtils.getPathFromUri(getActivity(), selectedImageUri);
            if (filePath == null) {
                LogUtils.debug("TravelerFragment", "Invalid document return.");
                Toast.makeText(getActivity().getApplicationContext(), "Invalid document selection.", Toast.LENGTH_LONG).show();
                return;
            }
            // The MIME type is looked up after replacing spaces, commas and hyphens in the path
            // with underscores. Only image or document types are accepted.
            String mimeType = StorageUtils.getMimeType(getActivity(), filePath.replaceAll(" ", "_").replaceAll(",", "_").replace("-", "_"));
            LogUtils.debug("TravelerFragment", "onActivityResult" + filePath + "   ");
            if (!StorageUtils.isImageMimeType(mimeType) && !StorageUtils.isDocumentMimeType(mimeType)) {
                LogUtils.debug("TravelerFragment", "Invalid document return." + mimeType);
                Toast.makeText(getActivity().getApplicationContext(), "Invalid document selection.", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            TravelerInfo.DocInfo docInfo = new TravelerInfo.DocInfo();
            docInfo.localUrl = filePath;
            docInfo.isCancellable = true;
            // Example: with two documents already attached, the new one is named "Document 3" and
            // gets a divider, because size is greater than 0.
            int size = travelerInfo.docInfoList.size();
            docInfo.desc = "Document " + (size + 1);
            travelerInfo.docInfoList.add(docInfo);

            addDocumentView(docInfo, size > 0, size + 1);
        }
    }

    /**
     * Returns true when access is already granted or the device is older than M. Otherwise it
     * requests the permission and returns false, and the result arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                .WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);

            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[]
            permissions, final int[] grantResults) {
        // When the permission is granted, the picker starts with the request code from the
        // permission request, which is 500.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LogUtils.error("TravelerFragment", "Permission Granted");
            startDocumentPicker(requestCode, newImageFileName());
        } else {
            Snackbar.make(getView(), "You don't have permission to upload documents", Snackbar
                    .LENGTH_LONG).show();
        }
    }
}
