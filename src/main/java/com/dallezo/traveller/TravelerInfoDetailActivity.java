/*
 * Shows one row per traveler of a requested trip, split into adult and child lists, and lets the
 * user fill each traveler in through an input fragment stacked over the content. On a fresh start
 * the list is empty, so a TravelerUploadRequest for the invoice is queued and run from onStart.
 * Its callback drops documents without an id, keeps the returned list and builds the rows. Saving
 * a traveler rebinds its row and opens the next one, moving currentIndex forward. While resumed,
 * the activity listens for local document-upload broadcasts and reloads on success; submit hands
 * the finished list to UploadTravelerInfoService.
 */
package com.dallezo.traveller;

import org.parceler.Parcels;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dallezo.traveller.api.UploadTravelerInfoService;
import com.dallezo.traveller.model.RTripInputs;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TravelerInfo;
import com.dallezo.traveller.model.TravelerUpload;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.ui.TravelerInfoInputFragment;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.EventObject;
import unnamed.TravelerUploadRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import rx.Subscription;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

public class TravelerInfoDetailActivity extends BaseActivity implements View.OnClickListener, TravelerInfoInputFragment.TravelerInfoListener {

    /**
     * Travelers in display order; each row stores its position here as tag_view_index and as the
     * travelerId "id_<position>".
     */
    private ArrayList<TravelerInfo> travelers;
    private RequestedTrip requestedTrip;
    /**
     * A non-null value means a load is due: onStart runs it and either callback outcome sets it
     * back to null.
     */
    private TravelerUploadRequest loader;
    private ProgressBar progressBar;
    private ScrollView contentScroll;
    private View errorView;
    private TTButton submitButton;
    /**
     * Subscription of the running load; it is cancelled in onStop and before any new load so only
     * one callback is live.
     */
    private Subscription pendingRequest;
    /**
     * Position in travelers of the card last opened; onClick sets it, a save advances it, and it
     * survives recreation through the saved state.
     */
    private int currentIndex;
    /**
     * Adult and child totals come from the trip, not the list, and only decide whether a divider
     * follows a row.
     */
    private int adultCount;
    private int childCount;
    /**
     * Falls back to 0 when the launching intent or saved bundle lacks it.
     */
    private int invoiceId;
    private ProgressDialog uploadDialog;
    private String agentName;
    /**
     * When false, the next card opened slides up from the bottom; onClick then resets it to true
     * so only that one auto-opened card animates.
     */
    private boolean allDone = true;

    private ApiCallback<TravelerUpload> uploadCallback = new ApiCallback<TravelerUpload>() {
        @Override
        public void onSuccess(TravelerUpload data) {
            onUploadSuccess(data);
        }

        @Override
        public void onError(ApiError e) {
            // Clearing the loader stops onStart from repeating a failed request; only the reload
            // button or an upload success queues a new one.
            loader = null;
            String error = TravelerInfoDetailActivity.this.getErrorMessage(e, true, false);

            Snackbar.make(findViewById(R.id.root_view), error, Snackbar.LENGTH_LONG).show();
            showProgress(false);
            showLoadError();
        }

        public void onUploadSuccess(TravelerUpload data) {
            loader = null;
            travelers = (ArrayList<TravelerInfo>) data.travelersData.travelDetails;
            for(TravelerInfo traveler : travelers) {
                // Documents with a null id are dropped so the row's document count shows only
                // stored documents.
                removeEmptyDocs(traveler);
            }
            // setView appends rows without clearing, so callers that reload must clear the
            // containers first, as the upload-success broadcast does.
            setView(requestedTrip, travelers, lastPageOriginUri, getScreenName());
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty list means the trip has no adults or children, so the user is offered to
            // edit the trip instead.
            if (travelers != null && travelers.size() != 0) {
                boolean incompleteTraveller = hasIncompleteTravelers(travelers);
                if (incompleteTraveller) {
                    Snackbar.make(findViewById(R.id.root_view), "Please add the details of all travelers to submit to agent", Snackbar.LENGTH_SHORT).show();
                } else {
                    // Placeholders are added before the list is wrapped, so the service receives
                    // every traveler with at least one document entry.
                    addMissingDocPlaceholders();
                    Intent uploadTIntent = new Intent(TravelerInfoDetailActivity.this, UploadTravelerInfoService.class);
                    uploadTIntent.putExtra("arg_requested_trip", Parcels.wrap(requestedTrip));
                    uploadTIntent.putExtra("arg_invoice_id", invoiceId);
                    uploadTIntent.putExtra("arg_email", getLoggedInUser().email);
                    uploadTIntent.putExtra("arg_agent_name", agentName);
                    uploadTIntent.putExtra("arg_traveler_info_data", Parcels.wrap(travelers));
                    // On API 26 and later the service is started with startForegroundService;
                    // older versions use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(uploadTIntent);
                    } else {
                        startService(uploadTIntent);
                    }
                    Toast.makeText(TravelerInfoDetailActivity.this, "Uploading Information", Toast.LENGTH_SHORT).show();
                    // The receiver is unregistered before finishing so no upload broadcast reaches
                    // the closing activity.
                    LocalBroadcastManager.getInstance(TravelerInfoDetailActivity.this).unregisterReceiver(uploadReceiver);
                    finish();
                }
            } else {
                showErrorSnackbar("No. of adults and children are zero.Please edit traveler details.");
            }
        }
    };

    /**
     * Returns true at the first traveler that fails isComplete; an empty list gives false, but the
     * submit path rules out an empty list before calling this.
     */
    private boolean hasIncompleteTravelers(ArrayList<TravelerInfo> travelers) {
        for (TravelerInfo traveler : travelers) {
            if (!isComplete(traveler)) {
                return true;
            }
        }
        return false;
    }

    private void showErrorSnackbar(final String message) {
        // The snackbar is indefinite, so it stays until the Edit action dismisses it.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.root_view), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Edit", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTripRequest();
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    /**
     * Rebuilds the trip inputs and stored preferences and opens RequestCreationActivity in edit
     * mode for this trip id. This activity then finishes, so it is not left behind on the back
     * stack.
     */
    private void editTripRequest() {
        RTripInputs tripInputs = new RTripInputs();
        tripInputs.days = requestedTrip.tripDays;
        tripInputs.startDate = requestedTrip.startDate;
        tripInputs.adult = requestedTrip.adult;
        tripInputs.child = requestedTrip.child;
        User user = new User();
        user.allPhoneNumbers = requestedTrip.phoneNumbers;
        user.email = getLoggedInUser().email;
        tripInputs.user = user;

        RequestedTrip.RequestPreferences oldPrefs = requestedTrip.parseAllPreferences();

        Intent reqCreationIntent = new Intent(this, RequestCreationActivity.class);
        reqCreationIntent.putExtra("mode", 1);
        reqCreationIntent.putExtra("arg_package", Parcels.wrap(tripInputs));
        reqCreationIntent.putExtra("arg_destination", Parcels.wrap(requestedTrip.getDestinations()));
        reqCreationIntent.putExtra("arg_edit_request", true);
        reqCreationIntent.putExtra("hide_dest", true);
        reqCreationIntent.putExtra("arg_departure_city", requestedTrip.fromLoc);
        reqCreationIntent.putExtra("trip_id", requestedTrip.id);
        reqCreationIntent.putExtra("arg_selected_child_age", Parcels.wrap(oldPrefs.mAgeGroupPref));
        reqCreationIntent.putExtra("arg_selected_cabs", Parcels.wrap(oldPrefs.mCabPref));
        reqCreationIntent.putExtra("arg_selected_hotels", Parcels.wrap(oldPrefs.mHotelPref));
        reqCreationIntent.putExtra("arg_other_pref", Parcels.wrap(oldPrefs.mOtherPrefs));

        startActivity(reqCreationIntent);
        finish();
    }

    // Travelers without any document get a placeholder entry before upload
    private void addMissingDocPlaceholders() {
        // Example: a traveler with two documents is left alone, while one with none gets a single
        // DocInfo with no id whose serverUrl is the placeholder path.
        for (TravelerInfo ti : travelers) {
            if (ti.docInfoList.size() == 0) {
                TravelerInfo.DocInfo placeholder = new TravelerInfo.DocInfo();
                placeholder.serverUrl = "/missing.png";
                ti.docInfoList.add(placeholder);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName(Autils.pageFullName("Traveler Details Page"));
        // Fresh start: the list begins empty, which queues a server load further down.
        if (savedInstanceState == null) {
            Intent data = getIntent();
            requestedTrip = (RequestedTrip) Parcels.unwrap(data.getParcelableExtra("arg_requested_trip"));
            adultCount = requestedTrip.adult;
            childCount = requestedTrip.child;
            invoiceId = data.getIntExtra("arg_invoice_id", 0);
            agentName = data.getStringExtra("arg_agent_name");
            travelers = new ArrayList<>();
        } else {
            // Recreation restores the trip, invoice, agent, list and card position; the list is
            // only written to the bundle when it was non-empty.
            requestedTrip = (RequestedTrip) Parcels.unwrap(savedInstanceState.getParcelable("arg_requested_trip"));
            adultCount = requestedTrip.adult;
            childCount = requestedTrip.child;
            invoiceId = savedInstanceState.getInt("arg_invoice_id", 0);
            agentName = savedInstanceState.getString("arg_agent_name", "");
            travelers = (ArrayList<TravelerInfo>) Parcels.unwrap(savedInstanceState.getParcelable("arg_traveler_info_data"));
            currentIndex = savedInstanceState.getInt("arg_index_traveler_info", 0);
        }
        setContentView(R.layout.activity_travelerinfo_detail_single_input);
        contentScroll = (ScrollView) findViewById(R.id.scroll_container);
        progressBar = (ProgressBar) findViewById(R.id.item_progress);

        submitButton = (TTButton) findViewById(R.id.submit);
        submitButton.setOnClickListener(submitClickListener);
        // Must run after setContentView because it looks up the notice view.
        showSubmitMessage(agentName);

        // With no travelers, a load is queued for onStart; otherwise the rows are rebuilt from the
        // restored list without a network call.
        if (travelers == null || travelers.isEmpty()) {
            loader = new TravelerUploadRequest(getContentResolver(), invoiceId);
        } else {
            setView(requestedTrip, travelers, lastPageOriginUri, getScreenName());
        }

        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar);
        styleToolbar(actionBar);
        setSupportActionBar(actionBar);
        getSupportActionBar().setTitle(R.string.traveller_info_detail_title);
        // Toolbar elevation is only supported from Lollipop, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = UtilFunctions.dpToPx(this, 2f);
            getSupportActionBar().setElevation(elevation);
        }
    }

    private void styleToolbar(Toolbar actionBar) {
        actionBar.setBackgroundColor(getResources().getColor(R.color.primary));
        actionBar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * A null agent name leaves the notice text as laid out. Otherwise the agent name is appended
     * and shown bold at 1.15 times size, with both spans running from the end of the fixed prefix
     * to the end of the string.
     */
    private void showSubmitMessage(String agentName) {
        if (agentName != null) {
            TTTextView submitMsgTxtTv = (TTTextView) findViewById(R.id.text_notice);
            String submitMsgTxt = "Your Traveler details shall be submitted\nto ";
            SpannableString submitMsgTxtSpannable = new SpannableString(submitMsgTxt + agentName);
            submitMsgTxtSpannable.setSpan(new RelativeSizeSpan(1.15f), submitMsgTxt.length(), submitMsgTxt.length() + agentName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            submitMsgTxtSpannable.setSpan(new StyleSpan(Typeface.BOLD), submitMsgTxt.length(), submitMsgTxt.length() + agentName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            submitMsgTxtTv.setText(submitMsgTxtSpannable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still passes the item to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStop cancels the subscription while loader stays set, a load cut off by
        // stopping is run again on the next start.
        if (loader != null) {
            startLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPageView("TravelerInfoDetailUpload", new String[]{String.valueOf(invoiceId)}, "TravelerInfoDetailUpload/" + invoiceId);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallezo.action.upload_document_success");
        intentFilter.addAction("com.dallezo.action.upload_document_inprogress");
        intentFilter.addAction("com.dallezo.action.upload_document_failed");
        // Registered only while resumed and removed in onPause, so broadcasts sent while paused
        // are not seen.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, intentFilter);
    }

    private void startLoading() {
        showProgress(true);
        // A previous error view is hidden during a retry; the load error path shows it again.
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        if (pendingRequest != null) {
            pendingRequest.unsubscribe();
        }
        // The earlier subscription is cancelled first, so a late result from a replaced request
        // cannot rebuild rows twice.
        pendingRequest = getRequestManager().execute(loader, uploadCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != pendingRequest) {
            pendingRequest.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so it does not outlive its window.
        if (uploadDialog != null) {
            uploadDialog.dismiss();
            uploadDialog = null;
        }
        super.onDestroy();
    }

    private void showLoadError() {
        // A ViewStub can be inflated only once, so later errors reuse the inflated view and just
        // make it visible.
        if (errorView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.stub_error);
            errorView = viewStub.inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        contentScroll.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        View reloadButton = errorView.findViewById(R.id.reload);
        // The reload listener is replaced on each error and queues a fresh request for the same
        // invoice.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader = new TravelerUploadRequest(getContentResolver(), invoiceId);
                startLoading();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // INVISIBLE keeps the scroll content's layout space while the progress bar shows; both
            // branches set the same visibilities.
            contentScroll.setVisibility(show ? View.INVISIBLE : View.VISIBLE);

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);

        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            contentScroll.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }


    @TrackEvent("Fill Traveler Detail Viewed")
    private void setView(@EventObject RequestedTrip trip, ArrayList<TravelerInfo> travelers, @EventParam("event_origin_uri") String lastPageOriginUri, @EventParam("page_fullname") String screenName) {
        // Rows are 63dp high and dividers 1dp, converted to pixels with the display density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (63 * getResources().getDisplayMetrics().density));
        LinearLayout.LayoutParams layoutParamsDivider = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1 * getResources().getDisplayMetrics().density));

        LinearLayout adultContainer = (LinearLayout) findViewById(R.id.adult_container);
        LinearLayout childContainer = (LinearLayout) findViewById(R.id.children_container);

        int index = 0;
        int adultIndex = 0;
        int childIndex = 0;
        // Example: for [adult, child, adult] with 2 adults and 1 child, the adults get
        // travelerCount 1 and 2 and ids id_0 and id_2, and the child gets travelerCount 1 and id
        // id_1. A divider follows only the first adult, because 1 < 2 holds while 1 < 1 does not.
        for (TravelerInfo travelerInfo : this.travelers) {
            // Any type other than "adult", compared ignoring case, is placed in the children list.
            if (travelerInfo.travelerType.equalsIgnoreCase("adult")) {
                adultIndex++;
                findViewById(R.id.caption_container_adult).setVisibility(View.VISIBLE);
                travelerInfo.travelerCount = adultIndex;
                View adultView = LayoutInflater.from(this).inflate(R.layout.layout_adult_childinfo, adultContainer, false);
                bindTravelerView(adultView, travelerInfo, R.drawable.ic_checkbox_checked, R.drawable.ic_checkbox_empty);
                adultContainer.addView(adultView, layoutParams);
                if (adultIndex < adultCount) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_adult_child_divider, adultContainer, false);
                    adultContainer.addView(view, layoutParamsDivider);
                }
                // The id tag is what onTravelerInfoSaved and openTravelerCard search for, and the
                // index tag is what onClick reads back.
                travelerInfo.travelerId = "id_" + String.valueOf(index);
                adultView.setTag(travelerInfo.travelerId);
                adultView.setTag(R.id.tag_view_index, index);
            } else {
                childIndex++;
                findViewById(R.id.caption_container_children).setVisibility(View.VISIBLE);
                travelerInfo.travelerCount = childIndex;
                View childView = LayoutInflater.from(this).inflate(R.layout.layout_adult_childinfo, childContainer, false);
                bindTravelerView(childView, travelerInfo, R.drawable.ic_checkbox_checked_orange, R.drawable.ic_checkbox_empty_orange);
                childView.setTag(travelerInfo.travelerType + "_" + childIndex);
                childContainer.addView(childView, layoutParams);
                if (childIndex < childCount) {
                    View divider = LayoutInflater.from(this).inflate(R.layout.layout_adult_child_divider, childContainer, false);
                    childContainer.addView(divider, layoutParamsDivider);
                }
                travelerInfo.travelerId = "id_" + String.valueOf(index);
                childView.setTag(travelerInfo.travelerId);
                childView.setTag(R.id.tag_view_index, index);
            }
            index++;
        }
        showProgress(false);
    }

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // In-progress shows one cancelable dialog, and cancelling it finishes the activity;
            // success reloads the list from the server so the document counts refresh; failure
            // only closes the dialog.
            switch (intent.getAction()) {
                case "com.dallezo.action.upload_document_inprogress":
                    if (uploadDialog == null) {
                        // The null check keeps repeated in-progress broadcasts from stacking
                        // dialogs.
                        uploadDialog = ProgressDialog.show(TravelerInfoDetailActivity.this, "", "Uploading Documents", true, true, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                uploadDialog = null;
                                finish();
                            }
                        });
                        uploadDialog.setCanceledOnTouchOutside(false);
                    }
                    break;

                case "com.dallezo.action.upload_document_success":
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                    }
                    // The rows are removed before reloading because setView only appends.
                    clearTravelerViews();
                    loader = new TravelerUploadRequest(getContentResolver(), invoiceId);
                    startLoading();
                    break;

                case "com.dallezo.action.upload_document_failed":
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                        uploadDialog = null;
                    }
                    break;
            }
        }
    };

    private void clearTravelerViews() {
        LinearLayout container = (LinearLayout) findViewById(R.id.adult_container);
        LinearLayout childContainer = (LinearLayout) findViewById(R.id.children_container);

        if (container != null) {
            container.removeAllViews();
        }

        if (childContainer != null) {
            childContainer.removeAllViews();
        }

        // The content stays hidden until the reload's setView calls showProgress(false).
        contentScroll.setVisibility(View.GONE);
    }

    /**
     * Fills one row. A complete traveler shows "Edit" and the title-cased name; otherwise the row
     * shows "Add" and a title such as "Adult 2" from type and travelerCount. The tick is active
     * when any data exists, so a row can show "Add" with an active tick.
     */
    private void bindTravelerView(View travelerInfoView, TravelerInfo travelerInfo, int activeIcon, int deactiveIcon) {
        ImageView tickView = (ImageView) travelerInfoView.findViewById(R.id.check);
        TTTextView action = (TTTextView) travelerInfoView.findViewById(R.id.action);
        TTTextView docsCount = (TTTextView) travelerInfoView.findViewById(R.id.doc_count);
        TTTextView title = (TTTextView) travelerInfoView.findViewById(R.id.title);
        int docSize;
        docSize = travelerInfo.docInfoList.size();

        if (isComplete(travelerInfo)) {
            action.setText("Edit");
            int color = ContextCompat.getColor(TravelerInfoDetailActivity.this, R.color.primary);
            action.setTextColor(color);
            title.setText(UtilFunctions.toTitleCase(travelerInfo.name));
        } else {
            action.setText("Add");
            int color = ContextCompat.getColor(TravelerInfoDetailActivity.this, R.color.highlighter);
            action.setTextColor(color);
            title.setText(UtilFunctions.toTitleCase(travelerInfo.travelerType) + " " + travelerInfo.travelerCount);
        }

        // Every row routes taps to this activity's onClick, which opens the input fragment.
        travelerInfoView.setOnClickListener(this);

        // With zero documents the count line is hidden; with 3 it reads "3 documents uploaded".
        int visibility = docSize > 0 ? View.VISIBLE : View.GONE;
        docsCount.setVisibility(visibility);
        String docCount;
        if (docSize > 0) {
            docCount = travelerInfo.docInfoList.size() + " documents uploaded";
        } else {
            docCount = "";
        }
        docsCount.setText(docCount);

        tickView.setImageResource(!hasAnyData(travelerInfo, docSize) ? deactiveIcon : activeIcon);
    }

    private boolean isComplete(TravelerInfo ti) {
        // Complete means a non-null name and a non-zero age; an empty name still counts as
        // present.
        return ti.name != null && ti.age != 0;
    }

    private boolean hasAnyData(TravelerInfo ti, int docSize) {
        // Any one of name, age or documents is enough for the active tick.
        return (ti.name != null || ti.age != 0 || docSize != 0);
    }

    @Override
    public void onTravelerInfoSaved(TravelerInfo travelerInfo, int travelerIndex) {
        // The saved copy replaces the list entry whose travelerId matches, ignoring case; with no
        // match the list is unchanged, but the row is still rebound.
        for (int i = 0; i < travelers.size(); i++) {
            if (travelers.get(i).travelerId.equalsIgnoreCase(travelerInfo.travelerId)) {
                travelers.set(i, travelerInfo);
                break;
            }
        }

        if (travelerInfo.travelerType.equalsIgnoreCase("adult")) {
            LinearLayout container = (LinearLayout) findViewById(R.id.adult_container);
            View travelerInfoView = container.findViewWithTag(travelerInfo.travelerId);
            bindTravelerView(travelerInfoView, travelerInfo, R.drawable.ic_checkbox_checked, R.drawable.ic_checkbox_empty);
        } else {
            LinearLayout container = (LinearLayout) findViewById(R.id.children_container);
            View travelerInfoView = container.findViewWithTag(travelerInfo.travelerId);
            bindTravelerView(travelerInfoView, travelerInfo, R.drawable.ic_checkbox_checked_orange, R.drawable.ic_checkbox_empty_orange);
        }
        // Moves on from the card last opened, not from the saved traveler's index. Example: with 3
        // travelers, saving the one at 0 gives currentIndex 1 and allDone false, so card 1 opens
        // with the slide-up animation.
        currentIndex = currentIndex + 1;
        allDone = (currentIndex >= travelers.size());
        openTravelerCard(currentIndex);
    }

    /**
     * Opens a card by simulating a tap on its row, so it goes through onClick; an index past the
     * end opens nothing, which ends the auto-advance.
     */
    private void openTravelerCard(int startIndex) {
        if (startIndex < travelers.size()) {
            TravelerInfo travelerInfo = travelers.get(startIndex);
            if (travelerInfo.travelerType.equalsIgnoreCase("adult")) {
                LinearLayout container = (LinearLayout) findViewById(R.id.adult_container);
                View travelerInfoView = container.findViewWithTag(travelerInfo.travelerId);
                travelerInfoView.performClick();
            } else {
                LinearLayout container = (LinearLayout) findViewById(R.id.children_container);
                View travelerInfoView = container.findViewWithTag(travelerInfo.travelerId);
                travelerInfoView.performClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the open input fragment do its own back handling before the base class pops the
        // back stack.
        if (travelers != null && currentIndex < travelers.size()) {
            TravelerInfo travelerInfo = travelers.get(currentIndex);
            // The fragment tag uses travelerCount, matching the tag onClick gives when adding it.
            TravelerInfoInputFragment fragment = (TravelerInfoInputFragment) getSupportFragmentManager().findFragmentByTag("TravelerInfoInputFragment" + travelerInfo.travelerCount);
            if (fragment != null) {
                fragment.navigateBack();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The index tag set in setView picks the traveler and becomes the current card.
        currentIndex = (int) v.getTag(R.id.tag_view_index);
        TravelerInfo travelerInfo = travelers.get(currentIndex);
        if (travelerInfo != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            int travelerIndex = travelerInfo.travelerCount;

            String travelerType = travelerInfo.travelerType.equalsIgnoreCase("adult") ? "adult" : "child";
            // Pop exit always slides down; the enter animation is used only when the card was
            // opened by auto-advance.
            if (allDone) {
                transaction.setCustomAnimations(0, 0, 0, R.anim.push_down_out);
            } else {
                transaction.setCustomAnimations(R.anim.push_up_from_bottom, 0, 0, R.anim.push_down_out);
                allDone = true;
            }
            // The fragment is added over the whole content and put on the back stack, so Back
            // removes it and shows the list again.
            transaction.add(android.R.id.content, TravelerInfoInputFragment.newInstance(travelerType, invoiceId, travelerInfo), "TravelerInfoInputFragment" + travelerIndex)
                    .addToBackStack("TravelerInfoInputFragment" + travelerIndex).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("arg_requested_trip", Parcels.wrap(requestedTrip));
        outState.putInt("arg_invoice_id", invoiceId);
        outState.putString("arg_agent_name", agentName);
        outState.putInt("arg_index_traveler_info", currentIndex);
        // An empty list is left out, so recreation takes the load path instead.
        if (travelers != null && !travelers.isEmpty()) {
            outState.putParcelable("arg_traveler_info_data", Parcels.wrap(travelers));
        }
    }

    private void removeEmptyDocs(TravelerInfo travelerInfo) {
        // Removal goes through the iterator so the list can change during the walk without a
        // ConcurrentModificationException.
        Iterator<TravelerInfo.DocInfo> it = travelerInfo.docInfoList.iterator();
        while (it.hasNext()) {
            TravelerInfo.DocInfo doc = it.next();
            if (doc.id == null) {
                it.remove();
            }
        }
    }
}
