/*
 * Shows an invoice's vouchers grouped by type, lets the user open or download each voucher file,
 * and lets the user accept or reject a downloaded voucher. onCreate either groups the vouchers
 * passed in the intent or fetches them from the network. Both paths run groupByType off the main
 * thread and hand the map to vouchersCallback, which calls setView and then showVouchers to
 * inflate one row per voucher. Tapping a row opens the local file or queues a download; a local
 * broadcast for a finished VOUCHER download reaches onDownloadCompleted, which refreshes the row
 * and opens the file. Accept and reject both end in bindStatus, which reads the shared
 * voucherViews and voucher objects.
 */
package com.dallezo.traveller;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.app.TravellerApplication;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.Invoice;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.model.VoucherStatusRequest;
import com.dallezo.traveller.ui.CustomDialog;
import com.dallezo.traveller.utils.Autils;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.StorageUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import rx.schedulers.Schedulers;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import unnamed.EventParam;
import unnamed.TrackEvent;
import unnamed.ApiRequest;
import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.TravellerContract;
import org.parceler.Parcels;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Activity to show vouchers and download them.
 */

public class VouchersActivity extends BaseActivity implements View.OnClickListener, CustomDialog.Listener {
    /**
     * Filled by groupByType. Insertion order keeps the type groups in the order in which each
     * type's first voucher appears in the list.
     */
    private LinkedHashMap<String, List<Invoice.Voucher>> vouchersByType;
    private BroadcastReceiver downloadReceiver;
    /**
     * Every row inflated by showVouchers, each tagged with its voucher. updateVoucherView and
     * onDownloadCompleted search this list to find the row for a voucher.
     */
    private List<View> voucherViews = new ArrayList<>();
    private View clickedView;
    private ProgressDialog progressDialog;
    private CustomDialog feedbackDialog;
    /**
     * Voucher whose reject button opened the feedback dialog. createRequest and onResponse read it
     * because the dialog callbacks do not carry the voucher.
     */
    private Invoice.Voucher selectedVoucher;
    /**
     * Read from the intent; it is -1 when the extra is missing. It is used for the network fetch
     * and as a tracking parameter.
     */
    private int invoiceId;
    /**
     * Holds all Rx work started here so onDestroy can unsubscribe it in one call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private VoucherStatusRequest statusRequest;
    /**
     * Builds a fresh callback for each accept request, so each callback carries its own voucher in
     * its tag instead of sharing one.
     */
    private ApiCallback<APIResponse> newStatusCallback() {
        return new ApiCallback<APIResponse>() {
        @Override
        protected void onSuccess(APIResponse response) {
            super.onSuccess(response);
            onCompleted();
            hideProgress();
            String m;
            // On success the snackbar shows the server message, otherwise it shows the server
            // error text. Either way the progress dialog is already hidden.
            if (response.success) {
                m = response.message;
                // The tag is the voucher this callback was enqueued for.
                Invoice.Voucher voucher = (Invoice.Voucher) getTag();
                // Status 0 makes bindStatus show R.string.already_accepted_vouchers and hide the
                // buttons.
                voucher.status = 0;
                updateVoucherView(voucher);
            } else {
                m = response.error;
            }
            Snackbar.make(findViewById(android.R.id.content), m, Snackbar.LENGTH_SHORT).show();
        }

        // Transport or API failure: the progress dialog is hidden and the text from
        // getErrorMessage is shown, leaving the voucher's status untouched.
        @Override
        protected void onFailure(ApiError cra) {
            super.onFailure(cra);
            hideProgress();
            String message = getErrorMessage(cra, true, false);
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }
        };
    }

    /**
     * Shared by the right and left buttons of every row. The right button sends rejection_reason 0
     * at once, and a success shows the row as accepted. Any other button opens the reject dialog,
     * whose request is built later in createRequest.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            Invoice.Voucher vc = (Invoice.Voucher) v.getTag();
            User user = BaseActivity.getLoggedInUser();
            // With no logged-in user, the login screen is launched instead of sending anything.
            if (user != null) {
                if (v.getId() == R.id.vouchersListItemRightButton) {
                    JsonObject body = new JsonObject();
                    body.addProperty("rejection_reason", 0);
                    showProgress("Updating..", true);
                    statusRequest = new VoucherStatusRequest(user.email + "post",
                            vc.id, body ) ;
                    ApiCallback<APIResponse> statusCallback = newStatusCallback();
                    statusCallback.setTag(vc);
                    // The request key is the voucher id plus "_voucher"; for example, id 42 gives
                    // "42_voucher".
                    getRequestManager().enqueue(statusRequest, vc.id + "_voucher", 60 * 1000, statusCallback);

                } else {
                    // Kept for createRequest and onResponse, which run after the user picks a
                    // reason in the dialog.
                    selectedVoucher = vc;
                    feedbackDialog = new CustomDialog.Builder(VouchersActivity.this, R.array.voucher_reject_reasons,
                            getString(R.string.new_reject_feedback_title), getString(R.string.informed_about_rejection))
                            .setHints(new int[]{R.array.voucher_reject_options}).build();
                    feedbackDialog.show(getSupportFragmentManager(), "CustomDialog");
                }

            }else launchLoginOnSessionExpire();
        }
    };




/**
 * Receives the grouped map from both onCreate and fetchVouchers. On success it stores the map,
 * hides the loading state and calls setView. On failure it shows a snackbar that stays until
 * dismissed, and its retry action always refetches from the network, even when the vouchers first
 * came from the intent.
 */
private ApiCallback<LinkedHashMap<String, List<Invoice.Voucher>>> vouchersCallback = new ApiCallback<LinkedHashMap<String, List<Invoice.Voucher>>>() {
        @Override
        protected void onSuccess(LinkedHashMap<String, List<Invoice.Voucher>> linkedHashMap) {
            vouchersByType = linkedHashMap;
            showLoading(false, findViewById(R.id.tv_text_message), findViewById(R.id.lay_content));
            // The three arguments feed only the tracking annotation on setView.
            setView(invoiceId, eventOriginUri, getPageName());
        }

        @Override
        protected void onFailure(ApiError e) {
            super.onFailure(e);
            showLoading(false, findViewById(R.id.tv_text_message), findViewById(R.id.lay_content));
            String message = getErrorMessage(e, true, false);
            Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fetchVouchers();
                        }
                    }).show();
        }
    };

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so
        // compat vector drawables can be used from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setPageName(Autils.formatPageName("Voucher List Page"));
        setContentView(R.layout.vouchers_new);
        invoiceId = getIntent().getIntExtra("invoice_id", -1);
        // Vouchers may come in the intent. If they are null or empty, onCreate fetches them from
        // the network instead.
        List<Invoice.Voucher> vouchers = Parcels.unwrap(getIntent().getParcelableExtra("ARG_VOUCHERS"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle("Vouchers");
        getSupportActionBar().setTitle("Vouchers");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Registered here and unregistered in onDestroy, so download completions are heard for the
        // activity's whole life and not only while it is visible.
        downloadReceiver = new DownloadReceiver();
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(downloadReceiver,
                new IntentFilter("com.dallezo.action.download_completed"));
        if (vouchers != null && vouchers.size() > 0) {
            // Grouping runs on an io thread because groupByType queries the content provider. The
            // result is observed on the main thread because vouchersCallback builds views.
            subscriptions.add(Observable.just(vouchers)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<List<Invoice.Voucher>, LinkedHashMap<String, List<Invoice.Voucher>>>() {
                        @Override
                        public LinkedHashMap<String, List<Invoice.Voucher>> call(List<Invoice.Voucher> vouchers) {
                            return groupByType(vouchers);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vouchersCallback));
        } else {
            fetchVouchers();
        }
    }

    /**
     * Queries every locally recorded VOUCHER download and copies downloadId and fileUri onto the
     * matching incoming vouchers, matched through Invoice.Voucher.equals. It then replaces
     * underscores in each type with spaces and buckets the vouchers by that type. For example,
     * types "hotel_voucher", "flight", "hotel_voucher" give the keys "hotel voucher" (two
     * vouchers) and "flight" (one). It also assigns the vouchersByType field itself and changes
     * the passed vouchers in place.
     */
    public LinkedHashMap<String, List<Invoice.Voucher>> groupByType(List<Invoice.Voucher> vouchers) {
        List<Invoice.Voucher> local = new ArrayList<>();
        String selection = "type =?";
        String[] selectionArgs = {"VOUCHER"};
        Cursor cursor = TravellerApplication.getInstance().getContentResolver().query(TravellerContract.DownloadsContract.CONTENT_URI, null, selection, selectionArgs, null);
        // moveToFirst is false when there are no rows. In that case local stays empty and no
        // voucher gets a stored file.
        if (cursor.moveToFirst()) {
            do {
                local.add(new Invoice.Voucher(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Iterator<Invoice.Voucher> vIterator = vouchers.iterator();
        vouchersByType = new LinkedHashMap<>();
        while (vIterator.hasNext()) {
            Invoice.Voucher v = vIterator.next();
            // indexOf returns -1 when no local record matches, so that voucher keeps whatever
            // downloadId and fileUri it arrived with.
            int index = local.indexOf(v);
            // maintain local download history
            if (index >= 0) {
                v.downloadId = local.get(index).downloadId;
                v.fileUri = local.get(index).fileUri;
            }
            // The spaced form is what showVouchers later uses for the group title and for the
            // hotel or flight icon.
            v.voucherType = v.voucherType.replace("_", " ");
            List<Invoice.Voucher> voucherList = vouchersByType.get(v.voucherType);
            if (voucherList == null) {
                voucherList = new ArrayList<>();
                vouchersByType.put(v.voucherType, voucherList);
            }
            voucherList.add(v);
        }
        return vouchersByType;
    }


    /**
     * The parameters exist only for the tracking annotation. An empty or missing map shows a toast
     * and closes the activity.
     */
    @TrackEvent(name = "Voucher List Viewed")
    private void setView(@EventParam(name = "invoice_id") int invoiceID, @EventParam(name = "event_origin_uri") String previous_screen
            , @EventParam(name = "page_fullname") String currentPageTitle) {
        if (vouchersByType != null && vouchersByType.size() != 0) {
            showVouchers();
        } else {
            Toast.makeText(this, "No Vouchers to download", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the loading state and fetches by invoiceId. The result goes through the same grouping
     * and callback as the intent path. The retry action also uses this method.
     */
    private void fetchVouchers() {
        showLoading(true, findViewById(R.id.tv_text_message), findViewById(R.id.lay_content));

        subscriptions.add(NetworkService.getInstance().getVouchers(invoiceId)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<List<Invoice.Voucher>, LinkedHashMap<String, List<Invoice.Voucher>>>() {
                    @Override
                    public LinkedHashMap<String, List<Invoice.Voucher>> call(List<Invoice.Voucher> vouchers) {
                        return groupByType(vouchers);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vouchersCallback));
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView("Vouchers");
    }

    /**
     * Adds one group view per type and one row per voucher inside it, binding each row's tags,
     * click listeners and status. groupParams is shared and copied per group, so margin changes
     * affect only the groups added after them.
     */
    private void showVouchers() {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout vouchersLayout = (LinearLayout) findViewById(R.id.vouchersLayout);
        Iterator<List<Invoice.Voucher>> iterator = vouchersByType.values().iterator();
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        while (iterator.hasNext()) {
            List<Invoice.Voucher> list = iterator.next();
            ViewGroup groupView = (ViewGroup) inflater.inflate(R.layout.vouchers_group, vouchersLayout, false);
            // Only the last group gets the 10dp bottom margin.
            if (!iterator.hasNext())
                groupParams.bottomMargin = (int) getResources().getDimension(R.dimen.dimen_10_dp);
            // The copy keeps later changes to groupParams from reaching groups already added.
            vouchersLayout.addView(groupView, new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) groupParams));
            // Set after the first group is added, so the first group has no top margin and every
            // later group has 2dp.
            groupParams.topMargin = (int) getResources().getDimension(R.dimen.dimen_2_dp);
            String voucherType = list.get(0).voucherType;
            ((TextView) groupView.findViewById(R.id.v_group_voucher_type)).setText(voucherType);
            if (voucherType != null) {
                // 0 clears the icon. The match is case-sensitive, so a type without lowercase
                // "hotel" or "flight" gets no icon.
                int drawable = 0;
                if (voucherType.contains("hotel")) drawable = R.drawable.ic_hotel_blue;
                else if (voucherType.contains("flight")) drawable = R.drawable.ic_flight_blue;
                ((TextView) groupView.findViewById(R.id.v_group_voucher_type))
                        .setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            }
            LinearLayout group = (LinearLayout) groupView.findViewById(R.id.vouchersGroup);
            Iterator<Invoice.Voucher> vouchers = list.iterator();
            while (vouchers.hasNext()) {
                Invoice.Voucher v = vouchers.next();
                // Inflated against vouchersLayout only to resolve layout params; the row is
                // actually added to this group.
                View itemView = inflater.inflate(R.layout.vouchers_group_item, vouchersLayout, false);
                group.addView(itemView, itemParams);
                ((TextView) itemView.findViewById(R.id.vouchersListItemText)).setText(v.docFileName);
                ((TextView) itemView.findViewById(R.id.vouchersListSubText))
                        .setText(String.format("Updated at %s", DateTimeUtils.reformatIsoDate(v.createdAt, "dd MMM yyyy")));
                ImageButton itemButton = (ImageButton) itemView.findViewById(R.id.vouchersListButton);
                // Both the row and its download button use the activity's onClick, which reads the
                // voucher from the tag.
                itemButton.setTag(v);
                itemButton.setOnClickListener(this);
                itemView.setTag(v);
                itemView.setOnClickListener(this);
                View rightButton = itemView.findViewById(R.id.vouchersListItemRightButton);
                // The accept and reject buttons go to statusClickListener instead, so onClick
                // never sees them.
                rightButton.setOnClickListener(this.statusClickListener);
                rightButton.setTag(v);
                View leftButton = itemView.findViewById(R.id.vouchersListItemLeftButton);
                leftButton.setTag(v);
                leftButton.setOnClickListener(this.statusClickListener);
                // Sets the initial button and label state; statusless or fileless vouchers start
                // with the buttons hidden.
                bindStatus(itemView, v);
                voucherViews.add(itemView);

            }
        }
    }

    /**
     * If the voucher's fileUri names an existing file, it opens the file. Otherwise, on an io
     * thread, it creates a download task, records its id on the voucher, inserts a downloads row
     * and queues the task. The progress dialog stays up until onDownloadCompleted or onError hides
     * it.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag == null || !(tag instanceof Invoice.Voucher))
            return;
        clickedView = v;
        final Invoice.Voucher voucher = (Invoice.Voucher) tag;

        // if voucher is locally available then open it from fileUri, else download and save the file
        if (!TextUtils.isEmpty(voucher.fileUri)) {
            String fileUri = voucher.fileUri;
            File file = new File(fileUri);
            // A stored fileUri whose file was deleted falls through, so the voucher is downloaded
            // again.
            if (!TextUtils.isEmpty(fileUri) && file.exists()) {

                openVoucher(voucher);
                return;
            }
        }
        String message = getString(R.string.download_message, voucher.docFileName);
        // Not hidden on success here; onDownloadCompleted hides it when the broadcast for this
        // download arrives.
        showProgress(message, true);
        // save details to  local DB

        subscriptions.add(Observable.create(new Observable.OnSubscribe<Invoice.Voucher>() {
            @Override
            public void call(Subscriber<? super Invoice.Voucher> subscriber) {
                // create file path in storage
                File tempFile = StorageUtils.getStorageDir(TravellerApplication.getInstance(), false);
                List<BaseDownloadTask> tasks = new ArrayList<>(1);
                // add task to download the voucher file
                BaseDownloadTask task = FileDownloader.getImpl().create(voucher.docRemoteUri).setPath(UtilFunctions.getVoucherFilePath(tempFile.getAbsolutePath(), voucher))
                        .setTag(R.id.tag_item_id, voucher.id).setTag(R.id.tag_download_service_type, "VOUCHER");
                tasks.add(task);
                // Set before queuing so the id is already on the voucher when the completion
                // broadcast is matched against it in onDownloadCompleted.
                voucher.downloadId = task.getId();
                // create a local entry when task added to download
                ContentValues dbValues = voucher.toContentValues(++voucher.retryCount, task.getId());
                getContentResolver().insert(TravellerContract.DownloadsContract.CONTENT_URI, dbValues);
                // add task in queue

                TravellerApplication.getInstance().addDownloadTasks(tasks);
                subscriber.onNext(voucher);
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Invoice.Voucher>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideProgress();
                Toast.makeText(VouchersActivity.this, "Could not download the voucher.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Invoice.Voucher voucher) {

            }
        }));
    }

    /**
     * Returns true when the tap was handled, including when the format is refused with a toast. It
     * returns false when fileUri is null or no app can handle the chooser.
     */
    private boolean openVoucher(final Invoice.Voucher voucher) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String mime = StorageUtils.getMimeType(this, voucher.fileUri);
            // Only document or image MIME types, as judged by StorageUtils, are offered to other
            // apps.
            if (!StorageUtils.isDocumentType(mime) && !StorageUtils.isImageType(mime)) {
                Toast.makeText(VouchersActivity.this,
                        "This file format is not supported.", Toast.LENGTH_SHORT).show();
                return true;
            }
            String fileUri = voucher.fileUri;
            if (fileUri != null) {
                // A content URI from FileProvider with a read grant is used because other apps
                // cannot be given plain file paths on recent Android. The authority must match the
                // provider declared in the manifest.
                Uri uri = FileProvider.getUriForFile(this, "com.dallezo.traveller.provider", new File(fileUri));
                intent.setDataAndType(uri, mime);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Choose an app"));
                return true;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reuses a single dialog. The first call creates it as indeterminate and cancelable; later
     * calls only change the message and show it again.
     */
    private void showProgress(String message, boolean indeterminate) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(VouchersActivity.this, null, message,
                    true, true);
            // Back can still cancel it, but touches outside cannot.
            progressDialog.setCanceledOnTouchOutside(false);

        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unregistering and unsubscribing stop download broadcasts and pending Rx results from
     * touching views after destruction. Dismissing the dialog avoids leaking its window.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(downloadReceiver);
        if (subscriptions != null) subscriptions.unsubscribe();
        hideProgress();
        super.onDestroy();
    }

    /**
     * Called by CustomDialog to build the reject request. position is the index of the chosen
     * reason and is sent plus one, so 0 stays the value of the accept path; for example, position
     * 2 sends rejection_reason 3. Text feedback is added as "reason" only when non-empty. It
     * relies on selectedVoucher set by statusClickListener.
     */
    @Override
    public ApiRequest createRequest(int type, int position, int dialogId, int followUpDays, String textFeedback, Bundle extra) {
        User user = BaseActivity.getLoggedInUser();
        JsonObject body = new JsonObject();
        body.addProperty("rejection_reason", position + 1);
        if (!TextUtils.isEmpty(textFeedback)) {
            body.addProperty("reason", textFeedback);
        }

        VoucherStatusRequest request = new VoucherStatusRequest(user.email + "post",
                selectedVoucher.id, body);
        return request;
    }

    /**
     * On success the selected voucher is marked status 1, which bindStatus shows as rejected. The
     * dialog is dismissed and a snackbar shown whether or not the request succeeded.
     */
    @Override
    public void onResponse(int reqType, APIResponse response, Bundle extra) {
        // handle network response
        if (selectedVoucher != null && response.success) {
            selectedVoucher.status = 1;
            updateVoucherView(selectedVoucher);
        }

        feedbackDialog.dismiss();
        String message = response.success ? response.message : response.error;
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Walks voucherViews on a computation thread, keeps the rows whose voucher has this downloadId
     * and reads the voucher's downloads row to pick up fileUri. On the main thread it hides
     * progress, opens the file and rebinds the row.
     */
    private void onDownloadCompleted(final int downloadId) {
        // if download finished then show the file open intent
        subscriptions.add(Observable.from(voucherViews).subscribeOn(Schedulers.computation()).filter(new Func1<View, Boolean>() {
            @Override
            public Boolean call(View view) {
                return ((Invoice.Voucher) view.getTag()).downloadId == downloadId;
            }
        }).map(new Func1<View, View>() {
            @Override
            public View call(View view) {
                LogUtils.d("VouchersActivity", "call: +++++++");
                Invoice.Voucher voucher = (Invoice.Voucher) view.getTag();
                String selection = "item_id=? AND type=? ";
                String[] selectionArgs = {String.valueOf(voucher.id), "VOUCHER"};
                Cursor cursor = getContentResolver().query(TravellerContract.DownloadsContract.CONTENT_URI, null, selection, selectionArgs, null);
                // Takes fileUri from the first matching downloads row.
                if (cursor.moveToFirst()) {
                    voucher.fileUri = new Invoice.Voucher(cursor).fileUri;
                } else {
                    // With no downloads row, the voucher is reset so the next tap starts a fresh
                    // download. The null view makes the main-thread step skip this row.
                    voucher.fileUri = null;
                    voucher.downloadId = 0;
                    view = null;
                }
                cursor.close();
                return view;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<View>() {
            @Override
            public void call(View v) {

                if (v != null) {
                    Invoice.Voucher temp = (Invoice.Voucher) v.getTag();
                    if (temp.downloadId == downloadId) {
                        hideProgress();
                        openVoucher(temp);
                    }
                    // With fileUri now set, a voucher of status 2 shows its accept and reject
                    // buttons.
                    bindStatus(v, temp);
                }
            }
        }));
    }

    /**
     * Acts only on broadcasts whose type extra is "VOUCHER". download_id falls back to -1 when it
     * is missing. LocalBroadcastManager delivers on the main thread.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String downloadType = intent.getStringExtra("type");
            int downloadId = intent.getIntExtra("download_id", -1);
            LogUtils.d("VouchersActivity", "onReceive: " + downloadId);
            if (!TextUtils.isEmpty(downloadType) && downloadType.equals("VOUCHER")) {
                VouchersActivity.this.onDownloadCompleted(downloadId);
            }
        }
    }

    /**
     * Rebinds the first row whose tag equals the given voucher under Invoice.Voucher.equals. If no
     * row matches, it does nothing.
     */
    private void updateVoucherView(Invoice.Voucher vt) {
        Iterator<View> iterator = voucherViews.iterator();

        while (iterator.hasNext()) {
            View v = iterator.next();
            if (vt.equals(v.getTag())) {
                bindStatus(v, vt);
                return;
            }
        }
    }

    /**
     * Accept/reject buttons show only when the file is on the device and status is 2. Status 1
     * shows the R.string.rejected_vouchers label and 0 shows R.string.already_accepted_vouchers.
     * Any other status leaves the label as it was.
     */
    private void bindStatus(View v, Invoice.Voucher vt) {
        TextView viewItem = (TextView) v.findViewById(R.id.vouchersListStatus);
        // For example, status 2 with no fileUri hides both buttons and leaves the label unchanged,
        // so the voucher must be downloaded before it can be accepted or rejected.
        if (!TextUtils.isEmpty(vt.fileUri) && vt.status == 2) {
            v.findViewById(R.id.vouchersListItemRightButton).setVisibility(View.VISIBLE);
            v.findViewById(R.id.vouchersListItemLeftButton).setVisibility(View.VISIBLE);
            viewItem.setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.vouchersListItemRightButton).setVisibility(View.GONE);
            v.findViewById(R.id.vouchersListItemLeftButton).setVisibility(View.GONE);
            if (vt.status == 1) {
                viewItem.setText(R.string.rejected_vouchers);
                viewItem.setTextColor(getResources().getColor(R.color.red_exit));
                viewItem.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                        R.drawable.ic_reject_icon), null, null, null);
                viewItem.setVisibility(View.VISIBLE);
            } else if (vt.status == 0) {
                viewItem.setText(R.string.already_accepted_vouchers);
                viewItem.setTextColor(getResources().getColor(R.color.dark_green));
                viewItem.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this,
                        R.drawable.ic_accept_mark), null, null, null);
                viewItem.setVisibility(View.VISIBLE);
            }
        }
    }
}
