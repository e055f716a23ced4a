/*
 * Uploads traveler details and documents for one invoice as an IntentService that runs in the
 * foreground. onCreate posts an in-progress notification with a Cancel action, creating the
 * notification channel on Android O and later. onStartCommand runs on the main thread before each
 * intent is queued, and it sets the cancelled and notRetry flags from an "action" extra.
 * onHandleIntent runs on the worker thread: it rebuilds the trip, invoice and traveler list from
 * extras, collects the documents through TravelerInfoCollector, and sends a TravelerUploadRequest
 * whose result reaches uploadCallback. The show* methods replace the single notification and send
 * matching local broadcasts for in-progress, failure and success.
 */
package com.dallezo.traveller.api;

import org.parceler.Parcels;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.dallezo.traveller.HomeActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.TravelerInfoDetailActivity;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TravelerInfo;
import com.dallezo.traveller.model.TravelerUpload;
import com.dallezo.traveller.utils.LogUtils;

import java.util.ArrayList;

import unnamed.TravelerInfoCollector;
import unnamed.TravelerUploadRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import rx.Observer;
import android.support.v4.content.LocalBroadcastManager;

public class UploadTravelerInfoService extends IntentService {

    /**
     * Set by a "cancel" start command and checked on the worker thread before the upload request
     * is sent.
     */
    private boolean cancelled = false;
    /**
     * True after any start command whose action is not "retry", which also blocks the upload;
     * starts without an action extra leave it unchanged.
     */
    private boolean notRetry = false;
    private CancelUploadReceiver cancelReceiver;
    /**
     * Every status notification, including the foreground one, uses this id, so each new one
     * replaces the previous.
     */
    private final int notificationId = 1;
    /**
     * Created in onHandleIntent only once a valid invoice id is present; the cancel paths check
     * for null before calling cancel on it.
     */
    private TravelerInfoCollector collector;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private int invoiceId;
    private String agentName;
    private RequestedTrip requestedTrip;
    private int adultCount;
    private int childCount;
    /**
     * Holds the list as received in the intent, which showRetryNotification wraps again; the
     * collected list in onHandleIntent is a separate local.
     */
    private ArrayList<TravelerInfo> travelerInfoList;
    private String email;
    NotificationChannel channel;

    public UploadTravelerInfoService() {
        super("UploadTravelerInfoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The builder must exist before the channel id is set on it and before startForeground
        // builds the notification.
        showInProgressNotification();
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Document Upload";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel("traveller_channel_id", name, importance);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("traveller_channel_id");
        }
        startForeground(notificationId, notificationBuilder.build());
        cancelReceiver = new CancelUploadReceiver();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(cancelReceiver, new IntentFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel takes effect immediately on the main thread; the cancel intent is still queued
        // afterwards, but onHandleIntent skips it.
        if (intent.hasExtra("action")) {
            if (intent.getStringExtra("action").equals("cancel")) {
                cancelled = true;
                if (collector != null) {
                    collector.cancel();
                }
                notificationManager.cancel(notificationId);
            }
            notRetry = (!intent.getStringExtra("action").equals("retry"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with no action, or any action other than "cancel", run the upload path.
        if (!intent.hasExtra("action") || !intent.getStringExtra("action").equals("cancel")) {
            requestedTrip = (RequestedTrip) Parcels.unwrap(intent.getParcelableExtra("arg_requested_trip"));
            // The default of -1 makes a missing invoice id fail the check below, so nothing is
            // collected or sent.
            invoiceId = intent.getIntExtra("arg_invoice_id", -1);
            adultCount = requestedTrip.adult;
            childCount = requestedTrip.child;
            agentName = intent.getStringExtra("arg_agent_name");
            email = intent.getStringExtra("arg_email");
            travelerInfoList = (ArrayList<TravelerInfo>) Parcels.unwrap(intent.getParcelableExtra("arg_traveler_info_data"));
            if (invoiceId >= 0) {
                collector = new TravelerInfoCollector(this, invoiceId, travelerInfoList);
                // collect runs on this worker thread; a cancel arriving meanwhile sets cancelled,
                // which stops the upload below.
                ArrayList<TravelerInfo> travelerInfoList = collector.collect();

                if (!cancelled && !notRetry) {

                    TravelerUpload travelerUpload = new TravelerUpload();
                    TravelerUpload.TravelersData travelersData = new TravelerUpload.TravelersData();
                    travelersData.travelDetails = travelerInfoList;
                    travelersData.id = invoiceId;
                    travelerUpload.travelersData = travelersData;
                    for (TravelerInfo travelerInfo : travelersData.travelDetails) {
                        for (TravelerInfo.DocInfo docInfo : travelerInfo.docInfoList) {
                            // Documents with an empty awsServerUrl have their serverUrl cleared
                            // before the payload is sent.
                            if (TextUtils.isEmpty(docInfo.awsServerUrl)) {
                                docInfo.serverUrl = null;
                            }
                        }
                    }
                    // The request result is delivered to uploadCallback, which updates the
                    // notification.
                    new TravelerUploadRequest(email, invoiceId, travelerUpload).execute(uploadCallback);
                    LogUtils.debug("onHandleIntent :", "Last line");
                }
            }
        }
    }

    public void setNotRetry(boolean notRetry) {
        this.notRetry = notRetry;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug("onDestroy :", "Sample text");
        unregisterReceiver(cancelReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    private Observer<TravelerUpload> uploadCallback = new Observer<TravelerUpload>() {

        @Override
        public void onNext(TravelerUpload upload) {
            onUploadResult(upload);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // The error message is parsed as a JSON APIResponse; if parsing fails, or the message
            // is null, the notification reads "Uploading Failed : " with nothing after it.
            String errorMsg = e.getMessage();
            String errorMessage = "";
            if (errorMsg != null) {
                APIResponse errorResp = null;
                try {
                    errorResp = GsonInstrumentation
                            .fromJson(new Gson(), errorMsg, APIResponse.class);
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }

                if (errorResp != null) {
                    String error = "";
                    if (errorResp.errors != null && !errorResp.errors.isEmpty()) {
                        // Takes the first key the errors map iterates and the first message for
                        // it: errors {"passport": ["Invalid"]} gives "Uploading Failed : Invalid".
                        Object key = errorResp.errors.keySet().iterator().next();
                        if (errorResp.errors.get(key) != null) {
                            error = errorResp.errors.get(key)[0];
                        }
                    }
                    // With no per-field message, the top-level error field is used instead.
                    errorMessage = TextUtils.isEmpty(error) ? errorResp.error : error;
                }
            }
            showFailure("Uploading Failed : " + errorMessage);
        }

        public void onUploadResult(TravelerUpload data) {
            // A null result counts as a failure.
            if (data != null) {
                showUploadSuccess();
            } else {
                showFailure("Uploading Failed");
            }
        }
    };

    public void showRetryNotification() {
        // The retry intent carries all the extras onHandleIntent reads, so the retried run can
        // rebuild its state, and its action "retry" leaves notRetry false.
        Intent retryIntent = new Intent(this, UploadTravelerInfoService.class);
        retryIntent.putExtra("action", "retry");
        retryIntent.putExtra("arg_invoice_id", invoiceId);
        retryIntent.putExtra("arg_requested_trip", Parcels.wrap(requestedTrip));
        retryIntent.putExtra("arg_email", email);
        retryIntent.putExtra("arg_agent_name", agentName);
        retryIntent.putExtra("arg_traveler_info_data", Parcels.wrap(travelerInfoList));
        // Request code 1 for retry and 0 for cancel keep the two service PendingIntents separate;
        // they match by intent target and request code, not by extras.
        PendingIntent retryPendingIntent = PendingIntent.getService(this, notificationId, retryIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action retryAction = new NotificationCompat.Action(R.drawable.ic_upload, "Retry", retryPendingIntent);

        Intent cancelIntent = new Intent(this, UploadTravelerInfoService.class);
        cancelIntent.putExtra("action", "cancel");
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action(R.drawable.ic_cancel, "Cancel", cancelPendingIntent);

        notificationBuilder = new NotificationCompat.Builder(this, "traveller_channel_id");
        notificationBuilder.setContentTitle("Document Upload Failed").setSmallIcon(R.drawable.ic_notification);

        notificationBuilder.addAction(retryAction);
        notificationBuilder.addAction(cancelAction);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void showInProgressNotification() {
        notificationBuilder = new NotificationCompat.Builder(this, "traveller_channel_id");
        notificationBuilder.setContentTitle(getString(R.string.upload_document_processing)).setSmallIcon(R.drawable.ic_notification);
        Intent cancelIntent = new Intent(this, UploadTravelerInfoService.class);
        cancelIntent.putExtra("action", "cancel");
        PendingIntent cancelPendingIntent = PendingIntent.getService(this, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action cancelAction = new NotificationCompat.Action(R.drawable.ic_cancel, "Cancel", cancelPendingIntent);
        notificationBuilder.addAction(cancelAction);
    }

    public void showProgress(int progress) {
        // progress is read as a percentage out of 100 on a determinate bar.
        notificationBuilder.setProgress(100, progress, false);
        Notification notificationObj = notificationBuilder.build();
        // Assigning the flags field replaces any flags build() set, leaving only the ongoing flag.
        notificationObj.flags = Notification.FLAG_ONGOING_EVENT;   // make ongoing
        Intent intentToFeedbackActivity = new Intent("com.dallezo.action.upload_document_inprogress");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentToFeedbackActivity);
        notificationManager.notify(notificationId, notificationObj);
    }

    public void showFileProgress(int progress, int fileUploaded, int totalCount) {
        // For example, arguments (40, 2, 5) show "2/5 Files Uploaded" with the bar at 40 percent.
        notificationBuilder.setContentText(fileUploaded + "/" + totalCount + " Files Uploaded");
        showProgress(progress);
    }

    public void showFailure(String error) {
        // The old notification is removed first, and a fresh builder drops the earlier Cancel
        // action and progress bar.
        notificationManager.cancel(notificationId);
        notificationBuilder = new NotificationCompat.Builder(this, "traveller_channel_id");
        notificationBuilder.setContentTitle(getString(R.string.upload_document_processing)).setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentText(error).setProgress(0, 0, false);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // A tap opens the traveler detail screen only for an invoice id above 0 and at least one
        // adult or child; an invoice id of 0 passes the upload check but gets no tap action.
        if (invoiceId > 0 && (adultCount > 0 || childCount > 0)) {
            Intent intent = new Intent(this, TravelerInfoDetailActivity.class);
            intent.putExtra("arg_requested_trip", Parcels.wrap(requestedTrip));
            intent.putExtra("arg_invoice_id", invoiceId);
            intent.putExtra("arg_agent_name", agentName);
            PendingIntent retryPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(retryPendingIntent);
        }
        notificationBuilder.setAutoCancel(true);
        Intent intentToFeedbackActivity = new Intent("com.dallezo.action.upload_document_failed");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentToFeedbackActivity);
        // Local listeners hear the failed action before the notification is shown.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    public void showFileUploaded() {
        notificationManager.cancel(notificationId);
        notificationBuilder = new NotificationCompat.Builder(this, "traveller_channel_id");
        notificationBuilder.setContentTitle(getString(R.string.upload_document_processing)).setSmallIcon(R.drawable.ic_notification);
        // Unlike the failure and success notices, this one plays no sound and has no tap action,
        // and it broadcasts the in-progress action.
        notificationBuilder.setContentText("File Uploaded Successfully").setProgress(0, 0, false);
        notificationBuilder.setAutoCancel(true);
        Intent intentToFeedbackActivity = new Intent("com.dallezo.action.upload_document_inprogress");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentToFeedbackActivity);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void showUploadSuccess() {
        notificationManager.cancel(notificationId);
        notificationBuilder = new NotificationCompat.Builder(this, "traveller_channel_id");
        notificationBuilder.setContentTitle(getString(R.string.upload_document_processing)).setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentText("Uploaded Successfully").setProgress(0, 0, false);
        notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        // Tapping the success notice opens the home screen, and it dismisses itself on tap.
        Intent intent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);
        Intent intentToFeedbackActivity = new Intent("com.dallezo.action.upload_document_success");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentToFeedbackActivity);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    public class CancelUploadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancels the collector if collection has started; the cancelled flag is left
            // unchanged.
            if (collector != null) {
                collector.cancel();
            }
        }
    }
}
