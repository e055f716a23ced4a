/*
 * Shows one trip invoice. On start it fetches the invoice, then uses the invoice's agent id to
 * fetch the agent's company profile, and hands both as a Pair to invoiceCallback. That callback
 * fills the summary, the installment rows, the totals, the offer section, the agent contact block
 * and the deliverables. A pay button on a scheduled installment starts payment for a result, and a
 * successful result turns that row into a paid row in place. The offer actions and the login
 * broadcast end in a fresh loadInvoice, and subscriptions live only from onStart to onStop.
 */
package com.dallezo.traveller.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.BaseActivity;
import com.dallezo.traveller.InAppBrowserActivity;
import com.dallezo.traveller.PaymentActivity;
import com.dallezo.traveller.QuoteViewActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ViewActivity;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.ApplyCouponResponse;
import com.dallezo.traveller.model.InvoiceDetail;
import com.dallezo.traveller.model.PaymentAnalyticsInfo;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.PrefUtils;
import com.dallezo.traveller.utils.UtilFunctions;
import com.dallezo.traveller.view.TTButton;
import com.dallezo.traveller.view.TTTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AgentProfileRequest;
import unnamed.ApiCallback;
import unnamed.ApiConfig;
import unnamed.ApiError;
import unnamed.BuildFlags;
import unnamed.EventObject;
import unnamed.EventParam;
import unnamed.InvoiceRequest;
import unnamed.RemoveOfferRequest;
import unnamed.TrackEvent;
import it.sephiroth.android.library.tooltip.Tooltip;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import com.bumptech.glide.Glide;

/**
 * Acts as the click listener for the terms section and the bottom view, and as the
 * AlertDialogFragment button listener for the confirmation that removes an applied offer.
 */
public class InvoiceFragment extends BaseFragment implements View.OnClickListener, AlertDialogFragment.ButtonClickListener {

    /**
     * Request code passed to requestPermissions in startInvoiceDownload and matched in
     * onRequestPermissionsResult, which retries the download once storage permission is granted.
     */
    private static final int REQUEST_PERMISSION_INVOICE_DOWNLOAD = 101;

    /**
     * Request code for the offers screen opened from the offer link; a RESULT_OK for it makes
     * onActivityResult clear invoiceDetail and reload from the server.
     */
    private static final int RC_RESET_VIEW = 5657;
    /**
     * Set by renderPayments from each payment whose currency isn't Rupee, so it holds the rate of
     * the last such payment in the list. setViewData reads it right after renderPayments returns
     * to build the subtotal conversion line. It stays 0 until a non-Rupee payment is rendered.
     */
    private double conversionRate;

    private TTTextView tripIdView;

    private TTTextView dateView;

    private TTTextView travellersView;

    private TTTextView nameView;

    private TTTextView durationView;

    private TTTextView destinationView;

    private TTTextView datesView;

    private TTTextView emailView;

    private TTTextView phoneView;

    private TTTextView addressView;

    private TTTextView agentDeliverablesLabel;

    private TTTextView companyNameView;

    private ImageView logoView;

    /**
     * Built once in onCreateView and reused by showLoadingDialog, which only swaps the message.
     * Back cancels it, but touching outside does not.
     */
    private ProgressDialog loadingDialog;

    /**
     * Holds the request built by loadInvoice; both invoiceCallback paths set it back to null.
     */
    private InvoiceRequest invoiceRequest;

    /**
     * Recreated in onStart and unsubscribed in onStop. An unsubscribed CompositeSubscription
     * unsubscribes anything added to it at once, so code that may run while stopped has to replace
     * it before adding.
     */
    private CompositeSubscription subscriptions;

    private ScrollView scrollView;

    private ProgressBar progressBar;

    private View emptyView;

    private View errorView;

    /**
     * First taken from the intent extras, then replaced by the trip id inside the loaded invoice.
     * It feeds the ticket subject, trip-store updates, offer removal and payment intents.
     */
    private int tripId;

    /**
     * Parsed from a string extra and left at 0 when the extra is absent. It is the only input to
     * InvoiceRequest, the PDF URL and the PDF file name.
     */
    private int invoiceId;

    private View offerSection;

    /**
     * Second half of the loaded Pair. The native payment path needs its name, so that path works
     * only after a successful load.
     */
    private User.AgentCompanyProfile agentProfile;

    /**
     * Null until the first successful load. onStart fetches only while it is null, RC_RESET_VIEW
     * sets it back to null before reloading, and the menu, click handlers and offer binding read
     * it when they run.
     */
    private InvoiceDetail invoiceDetail;

    /**
     * Request code for both payment screens; on RESULT_OK onActivityResult marks the matching
     * installment row paid.
     */
    public static final int RC_PAY = 5656;

    /**
     * Reassigned for every payment row in renderPayments, so after binding it points at the last
     * row's button. onActivityResult looks buttons up per row instead of using this field.
     */
    private TTButton actionButton;

    /**
     * Written by both bindInvoiceSummary and setViewData from the same invoice fields, and used
     * only to pick plural strings.
     */
    private int adultCount;

    private int childCount;


    private TextView offerLinkView;

    private LinearLayout offerContainer;

    private LinearLayout deliverablesContainer;

    /**
     * Shared by setOfferVisible and setDeliverablesVisible. Either one can make it INVISIBLE,
     * which keeps its space, and bindDeliverables makes it visible again before re-checking both
     * lists.
     */
    private View ctaContainer;

    /**
     * Receives the Pair emitted by the chain built in loadInvoice. Failure of either request, the
     * invoice or the agent profile, arrives at onFailure.
     */
    private ApiCallback<Pair<InvoiceDetail, User.AgentCompanyProfile>> invoiceCallback = new ApiCallback<Pair<InvoiceDetail, User.AgentCompanyProfile>>() {
        @Override

        public void onFailure(ApiError error) {


            // Cleared before the view check, so the field is reset even when the view has already
            // been destroyed and no UI work follows.
            invoiceRequest = null;
            if (getView() == null) {
                return;
            }
            APIResponse response = NetworkUtils.buildErrorResponse(getActivity(), error, false);
            // A 401 means the session expired, so login is launched; the logged-in broadcast later
            // reloads through loginReceiver. The snackbar and error state are still shown
            // meanwhile.
            if (response.httpCode == 401) {
                ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
            }
            Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG).show();
            // Hides the progress bar and content and offers a retry that calls loadInvoice again.
            showErrorState();
        }


        @Override
        public void onSuccess(Pair<InvoiceDetail, User.AgentCompanyProfile> response) {
            // Clears the pending request before the view check, for the same reason as in
            // onFailure.
            invoiceRequest = null;
            if (getView() == null) {
                return;
            }

            // The field must be assigned here, before the binding calls below, because
            // bindOfferSection, bindDeliverables and the click handlers read invoiceDetail from
            // the field rather than from the response.
            invoiceDetail = response.first;

            if (response != null) {
                tripId = invoiceDetail.invoice.requestedTrip.tripId;
                // Binds the summary, the installment rows and the totals; the annotation on
                // setViewData records an "Invoice Viewed" event with lastPageOriginUri as its
                // origin.
                setViewData(invoiceDetail, lastPageOriginUri, getScreenName());
                bindOfferSection(offerSection, invoiceDetail.invoice.requestedTrip
                        .status);
                // Assigned before bindAgentProfile, which reads only the field.
                agentProfile = response.second;
                bindAgentProfile();
                bindDeliverables(invoiceDetail.invoice.deliverables_agent, invoiceDetail.invoice.deliverables_traveler);
            } else {
                showEmptyState();
            }
            showProgress(false);
            // The page path joins trip and quote ids; trip 42 with quote 7 gives
            // "InvoiceDetail/42/7".
            trackPageView("InvoiceDetail", new String[]{String.valueOf(tripId), String.valueOf(invoiceDetail.invoice.quoteId)}, "InvoiceDetail/" + tripId + "/" + invoiceDetail.invoice.quoteId);
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it can fire while the fragment is
     * stopped or detached from the activity; the isAdded check drops those cases.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Shows the spinner and hides any earlier error view before the reload.
            showProgress(true);
            if (errorView != null) {
                errorView.setVisibility(View.INVISIBLE);
            }
            // When isUnsubscribed() returns true, subscriptions is replaced with a new CompositeSubscription, so loadInvoice
            // below adds its subscription to the new one.
            if (subscriptions.isUnsubscribed()) {
                subscriptions = new CompositeSubscription();
            }
            loadInvoice();
        }
    };

    /**
     * Fills the agent contact block from the agentProfile field; an empty phone number is shown as
     * "N/A". Glide loads the logo image into logoView.
     */
    private void bindAgentProfile() {
        Glide.with(getActivity()).load(agentProfile.thumbImage)
                .into(logoView);
        emailView.setText(agentProfile.email);
        phoneView.setText(TextUtils.isEmpty(agentProfile
                .phoneNumber) ? "N/A" : agentProfile
                .phoneNumber);
        addressView.setText(agentProfile.address);
        companyNameView.setText(agentProfile.name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen name is set before super.onCreate so the base fragment already has it during
        // its own creation.
        setScreenName(Autils.buildScreenName("Invoice Page"));
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Reads the hosting activity's intent, not fragment arguments; the code assumes the extras
        // bundle is present.
        Bundle extras = getActivity().getIntent().getExtras();
        tripId = extras.getInt("trip_id", 0);

        if (extras.containsKey("invoice_id")) {
            // invoice_id arrives as a string, and Integer.parseInt throws NumberFormatException on
            // any non-numeric value.
            invoiceId = Integer.parseInt(extras.getString("invoice_id", "0"));
        }

        // When opened from a notification with a known trip, the trip is marked seen in the
        // application's trip store.
        if (extras.getBoolean("from_notif", false)) {
            if (tripId > 0) {
                TravellerApplication.getInstance().getTripStore().markSeen(101, tripId);
            }
        }

        // Flags the activity intent with firstIntent=true.
        getActivity().getIntent().putExtra("firstIntent", true);
        // The receiver listens on the local broadcast manager only, for the logged-in action
        // string.
        IntentFilter intentFilter = new IntentFilter("com.dallezo.traveler.action.logged_in");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates without attaching, since the fragment manager adds the returned root itself.
        View rootView = inflater.inflate(R.layout.fragment_invoice, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

        tripIdView = (TTTextView) rootView.findViewById(R.id.ttTextView);
        dateView = (TTTextView) rootView.findViewById(R.id.generated_date_ttTextView);
        travellersView = (TTTextView) rootView.findViewById(R.id.traveller_desc_tv);
        nameView = (TTTextView) rootView.findViewById(R.id.invoice_for_label_tv);
        durationView = (TTTextView) rootView.findViewById(R.id.traveller_description_tv);
        destinationView = (TTTextView) rootView.findViewById(R.id.traveller_dest_tv);
        datesView = (TTTextView) rootView.findViewById(R.id.traveller_time_desc_tv);
        emailView = (TTTextView) rootView.findViewById(R.id.traveller_description_email_tv);
        phoneView = (TTTextView) rootView.findViewById(R.id.traveller_phone_tv);
        addressView = (TTTextView) rootView.findViewById(R.id.traveller_address_tv);
        companyNameView = (TTTextView) rootView.findViewById(R.id.company_name_ttTextView);
        logoView = (ImageView) rootView.findViewById(R.id.thumbImage);
        offerLinkView = (TextView) rootView.findViewById(R.id.offer_link);
        offerContainer = (LinearLayout) rootView.findViewById(R.id.offer_container);
        deliverablesContainer = (LinearLayout) rootView.findViewById(R.id.deliverables_container);
        ctaContainer = rootView.findViewById(R.id.cta_container);
        agentDeliverablesLabel = (TTTextView) rootView.findViewById(R.id.agent_deliverables);
        // Both views route to onClick below, which tells them apart by id.
        rootView.findViewById(R.id.tc_section).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_view).setOnClickListener(this);
        // Set up here because removeAppliedOffer shows this dialog, with its message replaced
        // through showLoadingDialog.
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage("Reactivating Quote");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        offerSection = rootView.findViewById(R.id.grp_offer_section);
        // The listeners are attached before any data exists. They read invoiceDetail only when
        // clicked, and the offer section stays hidden until bindOfferSection runs.
        bindActionButtons(offerSection);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the invoice menu, which holds the PDF download and raise-ticket items handled
        // below.
        inflater.inflate(R.menu.menu_invoice, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.invoice_pdf:
                // The PDF can't be built before the invoice is loaded, so the user is asked to
                // wait.
                if (invoiceDetail == null) {
                    Snackbar.make(getView(), "Please wait while loading data", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The origin tags the event as coming from the global menu; the same origin is
                    // used again when a permission grant retries the download.
                    startInvoiceDownload(invoiceDetail, Autils.buildEventOrigin(getScreenName(), "Global Menu", "", ""), getScreenName());

                }
                return true;
            case R.id.raise_ticket:
                // The message/rfc822 type narrows the handlers to mail apps. The subject carries
                // both ids, for example "Requested trip id : 42, Invoice id : 7".
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Requested trip id : " + tripId + ", Invoice id : " + invoiceId);
                intent.setType("message/rfc822");
                final PackageManager pm = getActivity().getPackageManager();
                // Checking for handlers first avoids starting a chooser with nothing to offer; an
                // empty list gives the no-email toast instead.
                final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
                if (matches.size() > 0) {
                    startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_no_email),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                // Unknown items return false so the activity or other fragments can handle them.
                return false;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_INVOICE_DOWNLOAD: {
                // An empty grantResults array, which happens when the request was interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startInvoiceDownload(invoiceDetail, Autils.buildEventOrigin(getScreenName(), "Global Menu", "", ""), getScreenName());
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.err_storage_permission, Snackbar.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * The annotations tie the "Invoice Downloaded" event to this call, with the invoice as event
     * object. The body itself uses only the invoiceId field, not the invoiceDetail parameter.
     */
    @TrackEvent(name = "Invoice Downloaded")
    private void startInvoiceDownload(@EventObject InvoiceDetail invoiceDetail,
                                      @EventParam(name = "event_origin_uri") String eventOrigin,
                                      @EventParam(name = "page_fullname") String pageNme) {

        // Without write permission the method asks for it and returns; onRequestPermissionsResult
        // calls it again on grant.
        if (UtilFunctions.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                // For invoice 7 the request goes to ApiConfig.baseUrl + "/invoice/download/7.pdf".
                String downloadUrl = ApiConfig.baseUrl + "/invoice/download/" + invoiceId + ".pdf";
                DownloadManager.Request r = new DownloadManager.Request(Uri.parse(downloadUrl));

                // DownloadManager performs the request in a system service, outside the app's HTTP
                // client, so the session cookie and the app's headers have to be attached to the
                // request here.
                String cookie = PrefUtils.getCookie(TravellerApplication.getInstance());
                if (cookie != null) {
                    r.addRequestHeader("Cookie", cookie);
                }
                // The TT-Mobile header carries a digest computed over this exact download URL.
                r.addRequestHeader("TT-Mobile", NetworkService.getUserDigest(downloadUrl));

                // Add the authorization header when enabled
                if (BuildFlags.authEnabled) {
                    r.addRequestHeader("Authorization", NetworkService.getAuthorizationHeader());
                }
                String appName = TravellerApplication.getInstance().getPackageName();
                r.addRequestHeader("AppIdentifier", appName);
                // If the package info lookup fails, the Version header is simply left out and the
                // download still goes ahead.
                PackageInfo pInfo = null;
                String appVersion = null;
                try {
                    pInfo = TravellerApplication.getInstance().getPackageManager().getPackageInfo(appName, 0);
                    appVersion = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (appVersion != null) {
                    r.addRequestHeader("Version", appVersion);
                }
                // For invoice 7 the file is saved as Invoice_7.pdf in the public Downloads
                // directory, with a notification that stays after completion.
                String fileName = "Invoice_" + invoiceId + ".pdf";
                r.setTitle(fileName);
                r.allowScanningByMediaScanner();
                r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                // enqueue only queues the download, so the toast appears before the file exists.
                dm.enqueue(r);
                Toast.makeText(getContext(), "Saving file in download directory", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                ex.printStackTrace();
                String error = "Couldn't download";
                if (ex instanceof SecurityException) {
                    error = getString(R.string.err_storage_permission);
                }
                Snackbar.make(getActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG)
                        .show();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_INVOICE_DOWNLOAD);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new container is needed on every start because onStop unsubscribed the previous one.
        // Loading only while invoiceDetail is null keeps bound data when the user returns from
        // another screen.
        subscriptions = new CompositeSubscription();
        if (invoiceDetail == null) {
            loadInvoice();
        }
    }

    /**
     * Can be called from onStart, the retry button, the login broadcast, offer removal and
     * RC_RESET_VIEW. Each call adds a new subscription to the current container.
     */
    private void loadInvoice() {
        if (errorView != null) {
            errorView.setVisibility(View.INVISIBLE);
        }
        showProgress(true);
        // The request is kept in invoiceRequest until the callback clears it.
        invoiceRequest = new InvoiceRequest(invoiceId);

        // Loads the invoice, then combines it with the agent's company profile
        Observable chainedObs = invoiceRequest.asObservable().flatMap(
                new Func1<InvoiceDetail, Observable<?>>() {
                    @Override
                    public Observable<?> call(final InvoiceDetail profileResponse) {
                        return Observable.zip(
                                Observable.just(profileResponse),
                                new AgentProfileRequest(profileResponse.invoice.agentId).asObservable(),
                                new Func2<InvoiceDetail, User.AgentCompanyProfile, Object>() {
                                    @Override
                                    public Pair<InvoiceDetail, User.AgentCompanyProfile> call(InvoiceDetail objA, User.AgentCompanyProfile objB) {
                                        return new Pair<>(objA, objB);
                                    }
                                }
                        );
                    }
                }
        );

        // The API client subscribes to the raw Observable and delivers to invoiceCallback; the
        // returned subscription is kept so onStop can cancel it.
        subscriptions.add(getApiClient().subscribe(chainedObs, invoiceCallback));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing drops any pending load or offer removal, so their callbacks don't run
        // against a stopped fragment.
        dismissDialogs();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }

    /**
     * Hides the progress bar and content, then shows the error view. The ViewStub can be inflated
     * only once, so later calls just show the view they already have. The retry listener is
     * attached again on every call.
     */
    private void showErrorState() {
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        if (errorView == null) {
            errorView = ((ViewStub) getView().findViewById(R.id.errorViewStub)).inflate();
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.findViewById(R.id.action_bTextView).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadInvoice();
                    }
                });
    }

    /**
     * The ViewStub is inflated on first use only; afterwards the same view is made visible again.
     */
    private void showEmptyState() {
        if (emptyView == null) {
            emptyView = ((ViewStub) getView().findViewById(R.id.emptyViewStub)).inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @TargetApi(13)
    public void showProgress(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // A TextView's text becomes the label in the event origin; any other view gives an empty
        // label.
        String label = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        switch (view.getId()) {
            case R.id.tc_section: {
                Intent intent = new Intent(getActivity(), InAppBrowserActivity.class);
                intent.putExtra("heading_view", getString(R.string.cancel_facility));
                // Opens the invoice's terms URL in the in-app browser under the cancellation
                // heading; it needs a loaded invoiceDetail.
                intent.putExtra("tag_webview_url", invoiceDetail.invoice.tncUrl);
                startActivity(intent);
                break;
            }
            case R.id.bottom_view:
                // Also reads invoiceDetail, so it needs a completed load.
                showQuoteDetailPage(invoiceDetail, Autils.buildEventOrigin(getScreenName(), "", "", label), getScreenName());

        }
    }

    /**
     * Hiding the offers also turns ctaContainer INVISIBLE, which keeps its space.
     */
    public void setOfferVisible(boolean condition) {
        offerContainer.setVisibility(condition ? View.VISIBLE : View.GONE);
        ctaContainer.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
    }

    public void setDeliverablesVisible(boolean condition) {
        deliverablesContainer.setVisibility(condition ? View.VISIBLE : View.GONE);
        ctaContainer.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The annotations record a "Quote Clicked" event with the given origin. Both ids go out as
     * strings, and REORDER_TO_FRONT brings an existing QuoteViewActivity forward instead of
     * stacking a new one.
     */
    @TrackEvent(name = "Quote Clicked")
    public void showQuoteDetailPage(@EventObject InvoiceDetail detailResponse,
                                    @EventParam(name = "event_origin_uri") String eventOrigin,
                                    @EventParam(name = "page_fullname") String pageNme) {
        Intent intent = new Intent(getActivity(), QuoteViewActivity.class);
        intent.putExtra("quote_id", String.valueOf(detailResponse.invoice.quoteId));
        intent.putExtra("trip_id", String.valueOf(tripId));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchActivity(intent, eventOrigin);
    }

    /**
     * The annotation records "Invoice Viewed" with priority 100. The method binds the summary,
     * builds the payment rows (which also set conversionRate), then rebuilds the discount and
     * subtotal blocks from the payments sum.
     */
    @TrackEvent(name = "Invoice Viewed", priority = 100)
    private void setViewData(@EventObject InvoiceDetail detailResponse,
                             @EventParam(name = "event_origin_uri") String eventOrigin,
                             @EventParam(name = "page_fullname") String pageNme) {
        bindInvoiceSummary(detailResponse);
        // Returns the plain sum of every payment's fromTraveler and, as a side effect, updates
        // conversionRate used just below.
        double totalAmount = renderPayments(detailResponse);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Spanned currencySymbol = Html.fromHtml(UtilFunctions.getCurrencySymbol(getActivity(), detailResponse.invoice.currency));
        Spanned rupeeSymbol = Html.fromHtml(UtilFunctions.getCurrencySymbol(getActivity(), "Rupee"));

        // Each container is emptied before inflating, so a reload does not stack a second block.
        // With attachToRoot true, inflate returns the container itself, so later lookups search
        // the freshly inflated children.
        RelativeLayout discountContainer = (RelativeLayout) getView().findViewById(2131296369);
        discountContainer.removeAllViews();
        View discountView = inflater.inflate(2131427586, discountContainer, true);
        String offerType = detailResponse.invoice.requestedTrip.offerType;
        // A trip without an offer type is labelled "Discount".
        if (TextUtils.isEmpty(offerType)) {
            offerType = "Discount";
        }
        String discountPercent = detailResponse.invoice.discount_percent;
        SpannableStringBuilder discountLabel = new SpannableStringBuilder();
        discountLabel.append(offerType);
        discountLabel.setSpan(new ForegroundColorSpan(Color.BLACK), 0, offerType.length(), 0);
        offerType.length();
        ((TTTextView) discountView.findViewById(2131297742)).setText(discountLabel);

        // Rewrites the travellers line with a comma between adults and children, replacing the
        // space-separated text bindInvoiceSummary set moments earlier.
        adultCount = detailResponse.invoice.adultCount;
        childCount = detailResponse.invoice.childCount;
        String childDesc = getActivity().getResources().getQuantityString(R.plurals.childcount, childCount, childCount);
        String adultDesc = getActivity().getResources().getQuantityString(R.plurals.adultCount, adultCount, adultCount);
        travellersView.setText(adultDesc + ", " + childDesc);

        RelativeLayout subtotalContainer = (RelativeLayout) getView().findViewById(2131296881);
        subtotalContainer.removeAllViews();
        View subtotalView = inflater.inflate(2131427587, subtotalContainer, true);
        // "#0.00" always keeps two decimals and at least one integer digit: 1234.5 gives "1234.50"
        // and 0.5 gives "0.50".
        NumberFormat formatter = new DecimalFormat("#0.00");
        // For a foreign-currency invoice the subtotal shows two lines: the raw amount, then the
        // rupee conversion. With a total of 100.0 and a rate of 70.5, the first line reads the
        // symbol plus "100.0", and the second shows that amount "  * 70.5 = " the rupee symbol and
        // "7050.00", all in parentheses.
        if (!detailResponse.invoice.currency.equalsIgnoreCase("Rupee")) {
            String amountText = String.format("%s%s", currencySymbol.toString(), String.valueOf(totalAmount));
            double amountInRupees = conversionRate * totalAmount;
            String conversionText = "(" + amountText + "  * " + String.valueOf(conversionRate) + " = "
                    + rupeeSymbol.toString() + formatter.format(amountInRupees) + ")";
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(amountText);
            ssb.append("\n");
            ssb.append(conversionText);
            ssb.setSpan(new ForegroundColorSpan(Color.BLACK), 0, amountText.length(), 0);
            ssb.setSpan(new AbsoluteSizeSpan(14, true), currencySymbol.length() + String.valueOf(totalAmount).length(),
                    amountText.length(), 0);
            // The conversion span starts at the newline and ends one character past the conversion
            // text, because of that newline, so it covers the whole second line in small gray
            // text.
            int conversionStart = amountText.length();
            ssb.setSpan(new ForegroundColorSpan(Color.GRAY), conversionStart, conversionText.length() + conversionStart + 1, 0);
            ssb.setSpan(new AbsoluteSizeSpan(11, true), conversionStart, conversionText.length() + conversionStart + 1, 0);
            ((TTTextView) subtotalView.findViewById(2131296882)).setText(ssb);
        } else {
            ((TTTextView) subtotalView.findViewById(2131296882)).setText(currencySymbol.toString() + formatter.format(totalAmount));
        }
        // The subtotal above has already been written from the payments sum. A non-zero discount
        // is shown as a negative amount and added to the figure written below, so payments of 900
        // with a discount of 100 show 1000.00 there.
        if (detailResponse.invoice.discount_traveller != 0) {
            // Total before the discount
            totalAmount += detailResponse.invoice.discount_traveller;
            ((TTTextView) discountView.findViewById(2131297741))
                    .setText("-" + currencySymbol.toString() + detailResponse.invoice.discount_traveller);
        } else {
            // With no discount, both the offer label and the discount amount are hidden, leaving
            // only the total.
            discountView.findViewById(2131297742).setVisibility(View.GONE);
            discountView.findViewById(2131297741).setVisibility(View.GONE);
        }
        ((TTTextView) discountView.findViewById(2131297294)).setText(currencySymbol.toString() + formatter.format(totalAmount));
        discountView.setVisibility(View.VISIBLE);
    }

    /**
     * invoiceDate is parsed as yyyy-MM-dd and shown as "dd MMM, yyyy". If parsing fails, the stack
     * trace is printed and the date view keeps its previous text.
     */
    private void bindInvoiceSummary(InvoiceDetail invoiceDetail) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(simpleDateFormat.parse(invoiceDetail.invoice.invoiceDate));
            dateView.setText(DateTimeUtils.formatDateWithPattern(c.getTimeInMillis(),
                    "dd MMM, yyyy"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tripIdView.setText(String.valueOf(tripId));
        destinationView
                .setText(invoiceDetail.invoice.destinationName);
        adultCount = invoiceDetail.invoice.adultCount;
        childCount = invoiceDetail.invoice.childCount;

        String childDesc = getActivity().getResources().getQuantityString(R.plurals.childcount, childCount, childCount);
        String adultDesc = getActivity().getResources().getQuantityString(R.plurals.adultCount, adultCount, adultCount);

        travellersView.setText(adultDesc + " " + childDesc);
        nameView
                .setText(invoiceDetail.invoice.travellerFullname);

        // Nights are always days minus one: tripDays 5 gives "5 Days & 4 Nights".
        Integer numberOfDays = Integer.valueOf(invoiceDetail.invoice.requestedTrip.tripDays);
        String daysStr = String.valueOf(numberOfDays) + " Days & ";
        String nightsStr = String.valueOf(numberOfDays - 1) + " Nights";

        durationView.setText(daysStr + nightsStr);
        String startDate = invoiceDetail.invoice.requestedTrip.startDate;
        String endDate = ""; // Temp variable

        // Both formats are pinned to Locale.US so month names and parsing don't depend on the
        // device locale. The end date is the start plus tripDays minus one, so a five-day trip
        // starting on the 3rd ends on the 7th. If startDate fails to parse, the raw string is
        // shown with an empty end date.
        final SimpleDateFormat format = new SimpleDateFormat("dd MMM", Locale.US);
        final SimpleDateFormat mainFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(mainFormat.parse(startDate));
            startDate = format.format(calendar.getTime());

            calendar.add(Calendar.DATE, numberOfDays - 1);
            endDate = format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        datesView.setText(startDate + " - " + endDate);
        destinationView
                .setText(invoiceDetail.invoice.destinationName);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(2, Color.GRAY);
        drawable.setColor(Color.WHITE);
    }

    /**
     * Rebuilds one row per installment and returns the sum of their fromTraveler amounts. The loop
     * index is 1-based because it doubles as the installment number stored on the pay button, and
     * it is compared with the list size to skip the last row's bottom margin.
     */
    private double renderPayments(InvoiceDetail invoiceDetail) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Spanned rupeeSymbol = Html.fromHtml(UtilFunctions.getCurrencySymbol(getActivity(), "Rupee"));

        // Clearing first keeps a reload from adding a second set of rows.
        LinearLayout container = (LinearLayout) getView()
                .findViewById(R.id.payments_container);
        container.removeAllViews();
        double adultTotal = 0;

        for (int index = 1; index <= invoiceDetail.invoice.payments.size(); index++) {

            View paymentView = inflater.inflate(R.layout.item_invoice_payment, container,
                    false);

            final InvoiceDetail.Payment payment = invoiceDetail.invoice.payments.get(index - 1);

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            // Amounts are added as they are, with no currency conversion, so the total is in the
            // travellers' currency.
            adultTotal += payment.fromTraveler;
            final String paymentAmt = UtilFunctions.getCurrencySymbol(getActivity(), payment.travelerCurrency) + payment.fromTraveler;
            final String duedate = DateTimeUtils.formatDayMonthYear(DateTimeUtils.parseIsoDay(payment.scheduledDate));
            ssb.append(paymentAmt);

            // The short convenience-fee text is preferred; the short gateway text is used only
            // when the fee text is empty.
            final String cfeeMdr = !TextUtils.isEmpty(payment.cfeeTextShort) ? payment.cfeeTextShort : payment.pgrTextShort;
            if (!TextUtils.isEmpty(cfeeMdr)) {
                ssb.append("\n");
                final int spanStart = ssb.length();
                ssb.append(cfeeMdr);
                // This gray span starts at the newline that follows the amount and ends one
                // character further, so it covers the whole fee line.
                ssb.setSpan(new ForegroundColorSpan(Color.GRAY), paymentAmt.length(), paymentAmt.length() + cfeeMdr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(12, true), spanStart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The empty updateDrawState keeps the link from being underlined or recolored; the
                // "More Info" color is set by its own span. A tap opens the fee breakup dialog,
                // passing the breakage map only when destCharge and its cfee exist, otherwise
                // null.
                ClickableSpan click_span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CfeeFeeBreakupDialog dialog = CfeeFeeBreakupDialog.newInstance(payment.destCharge != null && payment.destCharge.cfee != null ? payment.destCharge.cfee.breakageHashMap : null, invoiceDetail.invoice.gst, payment.txtCfee, payment.pgrText);
                        showDialog(dialog, "CfeeFeeBreakupDialog");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {

                    }
                };
                final int start = ssb.length();
                ssb.append("\nMore Info");
                ssb.setSpan(new ForegroundColorSpan(getColorRes(R.color.colorPrimary)), start, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // The clickable range runs from the fee text through "More Info", so tapping
                // either opens the breakup dialog.
                ssb.setSpan(click_span, spanStart, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(14, true), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A non-Rupee payment gets a gray conversion line and also updates the shared
            // conversionRate. For example, fromTraveler 250 at rate 80 shows 20000.00 in rupees.
            if (!payment.travelerCurrency.equalsIgnoreCase("Rupee")) {

                conversionRate = payment.conversionRate;
                double priceInRupees = payment.fromTraveler * conversionRate;

                DecimalFormat formatter = new DecimalFormat("#0.00");

                String conversionString = "(" + paymentAmt + "  * " + String.valueOf(payment.conversionRate) + " = "
                        + rupeeSymbol.toString() + formatter.format(priceInRupees) + ")";

                final int spanStart = ssb.length();

                ssb.append("\n");
                ssb.append(conversionString);
                ssb.setSpan(new AbsoluteSizeSpan(11, true), spanStart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.GRAY), spanStart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ssb.append("\n");
            // The due-date line is always the last line of the row, whichever optional lines came
            // before it.
            final int spanStart = ssb.length();

            ssb.append("Due Date : ");
            ssb.append(duedate);
            ssb.setSpan(new AbsoluteSizeSpan(14, true), spanStart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TTTextView ttTxtView = (TTTextView) paymentView.findViewById(R.id.payment_amt_tv);
            ttTxtView.setText(ssb);
            // LinkMovementMethod is what lets the ClickableSpan receive taps. A transparent
            // highlight hides the tap flash.
            ttTxtView.setMovementMethod(LinkMovementMethod.getInstance());
            ttTxtView.setHighlightColor(Color.TRANSPARENT);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row except the last gets a 15dp bottom margin.
            if (index != invoiceDetail.invoice.payments.size()) {
                params.bottomMargin = UtilFunctions.dpToPx(getActivity(), 15.0f);
            }

            actionButton = (TTButton) paymentView.findViewById(R.id.pay_now_btn);

            // Only "Scheduled" payments, matched case-insensitively, get a pay button. It is
            // tagged with the payment id and, under installment_no, the 1-based installment number
            // for installmentClickListener; every other status shows the paid marker.
            if ("Scheduled".equalsIgnoreCase(payment.status)) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(installmentClickListener);
                actionButton.setTag(payment.id);
                actionButton.setTag(R.id.installment_no, index);
                paymentView.findViewById(R.id.paid_btn).setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.GONE);
                paymentView.findViewById(R.id.paid_btn).setVisibility(View.VISIBLE);
            }
            container.addView(paymentView, params);
            container.requestLayout();
        }
        return adultTotal;
    }

    /**
     * The annotation records a "Pay Funnel" event with the installment position. The web flow
     * opens the payment URL in the in-app browser; otherwise the native PaymentActivity gets the
     * trip, quote, agent and destination. Both flows return through RC_PAY.
     */
    @TrackEvent(name = "Pay Funnel", priority = 100)
    public void onPaymentBtnClick(@EventParam(name = "payment_id") int paymentID,
                                  @EventObject PaymentAnalyticsInfo analyticsInfo,
                                  @EventParam(name = "installment_step") int installmentStep,
                                  @EventParam(name = "installment_total_steps") int totalInstallments,
                                  @EventParam(name = "event_origin_uri") String eventOri
    ) {

        if (UtilFunctions.isWebPaymentEnabled()) {
            String redirectUrl = UtilFunctions.getPaymentUrl(-1, -1, paymentID);
            Intent intent = new Intent(getContext(), InAppBrowserActivity.class);
            intent.putExtra("payment_id", paymentID);
            intent.putExtra("heading_view", "PAYMENT");
            intent.putExtra("tag_webview_url", redirectUrl);
            launchForResult(intent, RC_PAY, eventOri);
        } else {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("trip_id", tripId);
            intent.putExtra("payment_id", paymentID);
            // The native path reads agentProfile and invoiceDetail, both set only after a
            // successful load.
            intent.putExtra("ARG_AGENT_NAME", agentProfile.name);
            intent.putExtra("arg_destination", invoiceDetail.invoice.destinationName);
            intent.putExtra("quote_id", invoiceDetail.invoice.quoteId);
            launchForResult(intent, RC_PAY, eventOri);
        }

    }

    /**
     * Results are ignored unless they are RESULT_OK and the view still exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PAY) {
            if (resultCode != Activity.RESULT_OK || getView() == null) {
                return;
            }
            try {
                // Marks the paid installment in place, without refetching, by finding the row
                // whose pay button is tagged with the returned payment id. Rows for non-scheduled
                // payments have no tag and are skipped, and the search stops at the first match.
                int paymentID = data.getIntExtra("payment_id", -1);
                LinearLayout container = (LinearLayout) getView().findViewById(R.id.payments_container);
                for (int index = 0; index < container.getChildCount(); index++) {
                    TTButton actionButton = (TTButton) container.getChildAt(index).findViewById(R.id.pay_now_btn);
                    if (actionButton.getTag() != null && (int) actionButton.getTag() == paymentID) {
                        actionButton.setOnClickListener(null);
                        actionButton.setVisibility(View.GONE);
                        container.getChildAt(index).findViewById(R.id.paid_btn).setVisibility(View.VISIBLE);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == RC_RESET_VIEW) {
            if (resultCode != Activity.RESULT_OK || getView() == null) {
                return;
            }
            // Clearing invoiceDetail first matches the state onStart expects when nothing is
            // loaded yet.
            invoiceDetail = null;
            loadInvoice();
        }
    }

    /**
     * Reads the two tags set in renderPayments, finds the payment by the 1-based installment
     * number, builds funnel step 1 ("Payment Initiated") analytics with the invoice total and
     * installment amount, then starts payment.
     */
    private View.OnClickListener installmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int paymentID = ((Integer) v.getTag());
            int installmentNo = ((Integer) v.getTag(R.id.installment_no));
            int totalInstalments = invoiceDetail.invoice.payments.size();
            InvoiceDetail.Payment payment = invoiceDetail.invoice.payments.get(installmentNo - 1);
            String installmentNameLabel = ((Button) v).getText().toString();
            // The origin combines the screen, the "Installments List" section, an invoice label
            // built from its id, and the button's text.
            final String reffURI = Autils.buildEventOrigin(getScreenName(), "Installments List", Autils.buildLabel("Invoice", invoiceDetail.invoice.id), installmentNameLabel);

            PaymentAnalyticsInfo analyticsInfo = new PaymentAnalyticsInfo();
            analyticsInfo.invoice = invoiceDetail;
            analyticsInfo.gaValue = Autils.toGaValue(invoiceDetail.invoice.totalPaymentFromTraveler);
            analyticsInfo.funnelStep = 1;
            analyticsInfo.gaLabel = "Payment Initiated";
            analyticsInfo.invoiceAmmount = Autils.toGaValue(payment.fromTraveler);
            analyticsInfo.invoiceCurrency = invoiceDetail.invoice.currencyISOFormat;
            analyticsInfo.eventOrigin = reffURI;
            analyticsInfo.referrerUri = reffURI;
            analyticsInfo.screenName = getScreenName();
            onPaymentBtnClick(paymentID, analyticsInfo, installmentNo, totalInstalments, reffURI);
        }
    };

    /**
     * One listener serves the offer button, the terms link and the offer link, and tells them
     * apart by view id. Each case reads invoiceDetail when clicked.
     */
    private void bindActionButtons(View parent) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvoiceDetail.RequestedTrip requestedTrip = invoiceDetail.invoice.requestedTrip;
                switch (v.getId()) {
                    case R.id.start_over_actionButton:
                        // With an offer applied, the button asks for confirmation before removing
                        // it. Otherwise an expiry notice is dismissed: the trip is marked seen,
                        // the message is cleared locally, and the section is rebound so it falls
                        // back to showing the offer link.
                        if (requestedTrip.offerApplied) {
                            showOfferDialog();
                        } else if (requestedTrip.offerExpiryMsg != null) {
                            TravellerApplication.getInstance().getTripStore()
                                    .markSeen(101, tripId);
                            requestedTrip.offerExpiryMsg = null;
                            bindOfferSection(offerSection, requestedTrip.status);
                        }
                        break;
                    case R.id.hold_tripBTextView:
                        // The tooltip shows the offer terms at up to 90% of the screen width. It
                        // closes on any touch, without consuming it, or after 20 seconds, and has
                        // an 800ms activation delay.
                        DisplayMetrics m = getResources().getDisplayMetrics();
                        Tooltip.TooltipView popupView = Tooltip.make(getContext(), new Tooltip.Builder(R.id
                                .tereadId_bTextView).anchor(v, Tooltip.Gravity.BOTTOM).closePolicy(
                                Tooltip.ClosePolicy.TOUCH_ANYWHERE_NO_CONSUME, 20000L).activateDelay
                                (800L)
                                .withStyleId(R.style.FadePopupWindow)
                                .text(
                                        invoiceDetail.invoice.requestedTrip.offerTnC
                                )
                                .maxWidth((int) (m.widthPixels * 0.9f)).withArrow(true).withOverlay
                                (false).build());
                        popupView.show();
                        popupView.setTextColor(-1);
                        break;
                    case R.id.offer_link:
                        // Opens the offers list for this trip inside ViewActivity. Its RESULT_OK
                        // comes back as RC_RESET_VIEW and triggers a full reload.
                        Intent intent = new Intent(getContext(), ViewActivity.class);
                        intent.putExtra("TRIP_ID", tripId);
                        intent.putExtra("fragment_type", 12);
                        intent.putExtra("heading_view", getString(R.string.banner_offers));
                        intent.putExtra("arg_from", "Invoice");
                        startActivityForResult(intent, RC_RESET_VIEW);
                        break;
                }
            }
        };
        offerLinkView.setOnClickListener(clickListener);
        // Adds the underline flag to the existing paint flags instead of replacing them.
        offerLinkView.setPaintFlags(offerLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        parent.findViewById(R.id.start_over_actionButton).setOnClickListener(clickListener);
        parent.findViewById(R.id.hold_tripBTextView).setOnClickListener(clickListener);
    }

    /**
     * The section and the offer link are first shown or hidden by showOffer, then narrowed into
     * three states. With an applied offer the section shows the offer title, and the start-over
     * button is hidden once the trip status is "Converted". An expiry message shows the offer code
     * and message with the button. Otherwise the section hides and only the offer link remains.
     */
    private void bindOfferSection(View view, String quoteStatus) {
        InvoiceDetail.RequestedTrip requestedTrip = invoiceDetail.invoice.requestedTrip;

        view.setVisibility(requestedTrip.showOffer ? View.VISIBLE : View.GONE);
        offerLinkView.setVisibility(requestedTrip.showOffer ? View.VISIBLE : View.GONE);
        if (requestedTrip.showOffer) {
            View offerCta = view.findViewById(R.id.start_over_actionButton);
            View tnc = view.findViewById(R.id.hold_tripBTextView);
            View offerIcon = view.findViewById(R.id.offer_icon);
            view.findViewById(R.id.offer_expiry_tip);
            TextView offerDescription = ((TextView) view.findViewById(R.id.offer_description));
            if (requestedTrip.offerApplied) {
                view.setVisibility(View.VISIBLE);
                offerLinkView.setVisibility(View.GONE);
                offerCta.setVisibility("Converted".equals(requestedTrip.status) ? View.GONE : View.VISIBLE);
                tnc.setVisibility(TextUtils.isEmpty(requestedTrip.offerTnC) ? View.GONE : View.VISIBLE);
                // The invoice-level flag decides between showing the trip's offer title with the
                // discount text, or the invoice's offer title, which falls back to "Offer not
                // applied to this Quote!" when empty.
                if (invoiceDetail.invoice.offerApplied) {
                    ((TextView) view.findViewById(R.id.offer_applied)).setText(invoiceDetail.invoice.requestedTrip.offerTitle);
                    offerDescription.setVisibility(View.VISIBLE);
                    offerIcon.setVisibility(View.VISIBLE);
                    offerDescription.setText(UtilFunctions.getDiscountText(getContext(), invoiceDetail.invoice.currency, invoiceDetail.invoice.discount_traveller));
                } else {
                    ((TextView) view.findViewById(R.id.offer_applied)).setText(invoiceDetail.invoice.offerTitle);
                    if (TextUtils.isEmpty(invoiceDetail.invoice.offerTitle)) {
                        ((TextView) view.findViewById(R.id.offer_applied)).setText("Offer not applied to this Quote!");
                    }
                    offerDescription.setVisibility(View.GONE);
                    tnc.setVisibility(View.GONE);
                    offerIcon.setVisibility(View.GONE);
                }
            } else if (requestedTrip.offerExpiryMsg != null) {
                view.setVisibility(View.VISIBLE);
                offerLinkView.setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.offer_applied)).setText(requestedTrip.offerCode);
                offerDescription.setVisibility(View.VISIBLE);
                offerDescription.setText(requestedTrip.offerExpiryMsg);
                offerIcon.setVisibility(View.VISIBLE);
                tnc.setVisibility(View.GONE);
                offerCta.setVisibility(View.VISIBLE);

            } else {
                view.setVisibility(View.GONE);
                offerLinkView.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The positive button of this dialog arrives in onButtonClicked, which removes the offer.
     */
    private void showOfferDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("arg_id", "offer_dialog_id");
        bundle.putString("arg_message", getString(R.string.msg_offer_applied_invoice));
        bundle.putString("arg_positive_button", getString(R.string.yes));
        bundle.putString("arg_negative_button", getString(R.string.cancel));
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(bundle);
        showDialog(alertDialogFragment, "offer_dialog_id");
    }

    /**
     * dialogId isn't consulted, so a positive click from any AlertDialogFragment delivered here
     * removes the applied offer. Every other button does nothing.
     */
    @Override
    public boolean onButtonClicked(String dialogId, Bundle args, int clickedBtnId) {
        switch (clickedBtnId) {
            case DialogInterface.BUTTON_POSITIVE:
                removeAppliedOffer();
                return false;
        }
        return false;
    }

    /**
     * The request is added to the current subscriptions, so stopping the fragment drops its
     * result. On success the trip store's coupon is updated and the invoice reloads; on failure a
     * 401 relaunches login and any other error shows a snackbar.
     */
    private void removeAppliedOffer() {
        showLoadingDialog("Removing Applied Offer..");
        subscriptions.add(getApiClient().subscribe(new RemoveOfferRequest(tripId), new ApiCallback<ApplyCouponResponse>() {
            @Override
            protected void onFailure(ApiError errorResp) {
                loadingDialog.dismiss();
                APIResponse response = NetworkUtils.buildErrorResponse( getActivity().getApplicationContext(), errorResp,false);
                if (response.httpCode == 401) {
                    ((BaseActivity) getActivity()).launchLoginOnSessionExpire();
                } else {
                    Snackbar.make(getView(), response.error, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(ApplyCouponResponse couponResponse) {
                loadingDialog.dismiss();
                Snackbar.make(getView(), couponResponse.message, Snackbar.LENGTH_LONG).show();
                TravellerApplication.getInstance().getTripStore().updateCoupon(tripId, couponResponse);
                loadInvoice();
            }
        }));
    }

    /**
     * Reuses the one dialog created in onCreateView, with the new message.
     */
    public void showLoadingDialog(String message) {
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Returns early without a view. When both lists are null or empty, the amount and deliverables
     * groups are hidden and nothing else changes. Otherwise every related container is shown
     * again, then each empty list hides its own part.
     */
    public void bindDeliverables(List<InvoiceDetail.Deliverables> agentDeliverables, List<InvoiceDetail.Deliverables> clientDeliverables) {
        if(getView() == null) {
            return;
        }
        if ((agentDeliverables == null || agentDeliverables.size() == 0) &&
                (clientDeliverables == null || clientDeliverables.size() == 0)) {
            getView().findViewById(R.id.grp_amount).setVisibility(View.GONE);
            getView().findViewById(R.id.deliverable_order_section).setVisibility(View.GONE);
            return;
        }
        // A reload starts from what an earlier load with empty lists hid.
        getView().findViewById(R.id.grp_amount).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.deliverable_order_section).setVisibility(View.VISIBLE);
        offerContainer.setVisibility(View.VISIBLE);
        deliverablesContainer.setVisibility(View.VISIBLE);
        ctaContainer.setVisibility(View.VISIBLE);

        LinearLayout container = (LinearLayout) getView()
                .findViewById(R.id.agent_container);

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // A voucherDays of 3 appends "(within 3 Days of payment)" in 0.8 size. A value of 0 or
        // less appends nothing and the span is zero-length.
        int voucherDays = invoiceDetail.invoice.voucherDays;
        String days = "";
        int daysCount = 0;
        if (voucherDays > 0) {
            days = "(within " + voucherDays + " Days of payment)";
            daysCount = days.length();
        }

        final String agentPrimaryText = "From Agent ";
        SpannableString agentDeliverablesInfo = new SpannableString(agentPrimaryText + days);
        agentDeliverablesInfo.setSpan(new RelativeSizeSpan(0.8f), agentPrimaryText.length(), agentPrimaryText.length() + daysCount, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agentDeliverablesLabel.setText(agentDeliverablesInfo);

        // An empty agent list also calls setOfferVisible(false), which hides the offer container
        // and blanks ctaContainer.
        if (agentDeliverables != null && agentDeliverables.size() != 0) {
            container.setVisibility(View.VISIBLE);
            addDeliverables(agentDeliverables, container);
        } else {
            setOfferVisible(false);
            container.setVisibility(View.GONE);
        }

        container = (LinearLayout) getView()
                .findViewById(R.id.traveler_container);

        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // An empty traveler list hides the deliverables container, and ctaContainer goes INVISIBLE
        // even if the agent branch showed it.
        if (clientDeliverables != null && clientDeliverables.size() != 0) {
            container.setVisibility(View.VISIBLE);
            addDeliverables(clientDeliverables, container);
        } else {
            setDeliverablesVisible(false);
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per deliverable to parent in list order, numbering from 1; an empty list adds
     * nothing.
     */
    public void addDeliverables(List<InvoiceDetail.Deliverables> deliverables, LinearLayout parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (int index = 0; index < deliverables.size(); index++) {
            parent.addView(createDeliverableView((index + 1), deliverables.get(index).name,
                    deliverables.get(index).comment, parent), new LinearLayout.LayoutParams(params));
            // Every child is given its own copy of params. topMargin is 0 when the first child
            // is added and 8dp from then on.
            params.topMargin = UtilFunctions.dpToPx(getActivity(), 8.0f);
        }
    }

    /**
     * Inflates a row without attaching it, since addDeliverables adds it with its own params. The
     * number icon is tinted with the accent color. The comment is shown only when the title is
     * "Others", compared case-insensitively, and the comment isn't empty.
     */
    public View createDeliverableView(int count, String deliverableTitle,
                                      String description, LinearLayout viewGroup) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_deliverables,
                viewGroup, false);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_item_number);
        iv.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorAccent));

        TTTextView title = (TTTextView) v.findViewById(R.id.tips_bTextView);
        title.setText(deliverableTitle);
        if (deliverableTitle.equalsIgnoreCase("Others")) {
            if (!TextUtils.isEmpty(description)) {
                TTTextView itemCount = (TTTextView) v.findViewById(R.id.itemcount);
                itemCount.setText(description);
                itemCount.setVisibility(View.VISIBLE);
            }
        }
        return v;
    }


}
