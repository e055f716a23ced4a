/*
 * A chat attachment row that shows upload progress, download progress or a status icon for the
 * first attachment of a bound Comment. bindAttachment reattaches to any running S3 upload (a
 * TransferObserver from the caller's shared map) or FileDownloader task whose id equals the
 * attachment id, and picks a DisplayMode from which URLs are present and whether that work is
 * still running. Clicks cancel the work, start a new download or upload, or open the local file.
 * Completion updates comment rows in the content provider, matched by the attachment_id column:
 * uploads record the cloud URL and mark the row pending, and downloads record the local path.
 */
package com.dallezo.traveller.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dallezo.traveller.CommentActivity;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Comment;
import com.dallezo.traveller.utils.AwsUtils;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.NotifyingAsyncQueryHandler;
import com.dallezo.traveller.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import android.support.v4.content.ContextCompat;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadList;
import unnamed.TravellerContract;

public class AttachmentLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * DOWNLOAD and UPLOAD show the progress bar; DISPLAY hides it and shows the status icon
     * instead.
     */
    enum DisplayMode { DOWNLOAD, UPLOAD, DISPLAY }

    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private View statusIcon;

    private DisplayMode displayMode;
    /**
     * The FileDownloader task found for the attachment id, or null when none is running.
     */
    private BaseDownloadTask task;

    /**
     * Supplied by the caller and keyed by transfer id. onClick adds new uploads to it, so the
     * caller's later binds can find them.
     */
    private Map<Integer, TransferObserver> transferObservers;
    private TransferObserver transferObserver;

    /**
     * Only attachmentList.get(0) is ever read, so the list must not be empty.
     */
    private Comment comment;

    public AttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Used for TransferUtility, FileProvider and the listeners, which keep it instead of the
     * view's own context.
     */
    private Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        progressText = (TextView) findViewById(R.id.downloadProgressText);
        statusIcon = findViewById(R.id.attachmentStatusIcon);

        findViewById(R.id.cancelButton).setOnClickListener(this);
        // Clicking the whole row reaches onClick's R.id.layout case only if the row's id is
        // R.id.layout.
        setOnClickListener(this);
    }

    /**
     * Called again when a recycled row gets a new comment. The previous observer's listener is
     * removed first so its progress no longer updates this row.
     */
    public void bindAttachment(Comment comment, Map<Integer, TransferObserver> observers) {
        if (transferObserver != null) {
            transferObserver.cleanTransferListener();
        }
        this.comment = comment;
        transferObservers = observers;
        // The attachment id is used as the transfer id, because onClick writes observer.getId()
        // into attachment_id.
        transferObserver = transferObservers.get(this.comment.attachmentList.get(0).id);

        BaseDownloadTask.IRunningTask builder = FileDownloadList.getImpl().get(this.comment.attachmentList.get(0).id);
        task = null;
        if (builder != null) {
            task = builder.getOrigin();
            if (task != null) {
                // Detaches whatever listener the running task had, which may belong to another
                // row. A new DownloadListener for this row is attached only in DOWNLOAD mode.
                task.setListener(null);
            }
        }

        // With no cloud URL the attachment is on the upload side: UPLOAD while the observer exists
        // and is not COMPLETED, FAILED or CANCELED. With a cloud URL but no local file it is on
        // the download side. With both URLs present it is DISPLAY.
        if (TextUtils.isEmpty(this.comment.attachmentList.get(0).cloudUrl)) {
            // Upload
            if (transferObserver == null ||
                    TransferState.COMPLETED.equals(transferObserver.getState()) ||
                    TransferState.FAILED.equals(transferObserver.getState()) ||
                    TransferState.CANCELED.equals(transferObserver.getState())
                    ) {
                displayMode = DisplayMode.DISPLAY;
            } else {
                displayMode = DisplayMode.UPLOAD;
            }
        } else if (TextUtils.isEmpty(this.comment.attachmentList.get(0).localUrl)) {
            // Download
            LogUtils.e("Attachment", "" + task);
            // Statuses -3 and -1: the task is no longer running
            if (task == null ||
                    task.getStatus() == -3 ||
                    task.getStatus() == -1) {
                displayMode = DisplayMode.DISPLAY;
            } else {
                displayMode = DisplayMode.DOWNLOAD;
            }
        } else {
            displayMode = DisplayMode.DISPLAY;
        }

        // A comment still WAITING whose transfer has finished, or has no observer at all, gets its
        // row marked pending and is sent on through scheduleUpload.
        if ((transferObserver == null || transferObserver.getState() == TransferState.COMPLETED)
                && this.comment.status == TravellerContract.Status.WAITING) {
            scheduleUpload(getApplicationContext(), this.comment, this.comment.attachmentList.get(0).id);
        } else if (task != null && task.getStatus() == -3) {
        }

        switch (displayMode) {
            case DOWNLOAD:
                if (task != null) {
                    task.setListener(new DownloadListener(this));
                }
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(0);
                // "%3d%%" pads the number to three places, so 0 shows as "  0%" and 100 as "100%".
                progressText.setText(String.format("%3d%%", 0));
                statusIcon.setVisibility(GONE);
                break;
            case UPLOAD:
                if (transferObserver != null) {
                    transferObserver.setTransferListener(new UploadListener(this));
                }
                progressLayout.setVisibility(VISIBLE);
                progressBar.setProgress(0);
                progressText.setText(String.format("%3d%%", 0));
                statusIcon.setVisibility(GONE);
                break;
            case DISPLAY:
                progressLayout.setVisibility(GONE);
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setOnClickListener(this);

                // Icon rule: failed when there is no cloud URL, download when it is only in the
                // cloud, and no icon once both URLs exist. The cancel branch of onClick repeats
                // this rule.
                if (TextUtils.isEmpty(this.comment.attachmentList.get(0).cloudUrl)) {
                    ((ImageView) statusIcon).setImageResource(R.drawable.ic_failed);
                } else {
                    if (TextUtils.isEmpty(this.comment.attachmentList.get(0).localUrl)) {
                        ((ImageView) statusIcon).setImageResource(R.drawable.ic_download);
                    } else {
                        statusIcon.setVisibility(GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton: {
                if (transferObserver != null) {
                    // An upload observer takes precedence; a download is paused through
                    // FileDownloader rather than cancelled.
                    AwsUtils.getTransferUtility(getApplicationContext()).cancel(transferObserver.getId());
                } else if (task != null) {
                    FileDownloader.getImpl().pause(task.getId());
                }

                statusIcon.setVisibility(VISIBLE);
                progressLayout.setVisibility(GONE);
                if (TextUtils.isEmpty(this.comment.attachmentList.get(0).cloudUrl)) {
                    // Failed to upload
                    ((ImageView) statusIcon).setImageResource(R.drawable.ic_failed);
                } else {
                    if (TextUtils.isEmpty(this.comment.attachmentList.get(0).localUrl)) {
                        // Need to download
                        ((ImageView) statusIcon).setImageResource(R.drawable.ic_download);
                    } else {
                        statusIcon.setVisibility(GONE);
                    }
                }
                break;
            }
            case R.id.attachmentStatusIcon: {
                if (!TextUtils.isEmpty(this.comment.attachmentList.get(0).cloudUrl)) {
                    // Download operation
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without write permission on API 23 and later, it asks for it with
                        // request code 3 and this tap starts nothing.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ((Activity) getContext()).requestPermissions(
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                            break;
                        }
                    }

                    String filename = this.comment.attachmentList.get(0).fileName;
                    // Image MIME types go under "Pictures" and all others under "Documents".
                    String storageFilePath = StorageUtils.isImageMimeType(this.comment.attachmentList.get(0).mimeType)
                            ? "Pictures"
                            : "Documents";

                    File storageDir = new File(StorageUtils.getStorageDir(getContext(), storageFilePath, true), "");
                    File targetFile = new File(StorageUtils.getStorageDir(getContext(), storageFilePath, true), filename);
                    // Refuses a fileName that resolves outside the storage folder, for example
                    // "../x", and starts no download.
                    if (!isInsideDir(storageDir, targetFile)) {
                        break;
                    }

                    // start() returns the download id, which is then stored as the row's
                    // attachment_id so that bindAttachment and saveLocalUrl can match it later.
                    int downloadId = FileDownloader.getImpl().create(this.comment.attachmentList.get(0).cloudUrl)
                            .setListener(new DownloadListener(this))
                            .setPath(targetFile.getPath())
                            .start();

                    ContentValues cv = new ContentValues();
                    cv.put("attachment_id", downloadId);
                    new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null)
                            .startUpdateValues(TravellerContract.CommentsContract.getCommentUri(String.valueOf(comment._id)),
                                    cv);
                } else {
                    // No cloud URL but a local file means the earlier upload did not finish, so
                    // the upload is started again.
                    if (!TextUtils.isEmpty(this.comment.attachmentList.get(0).localUrl)) {
                        // Upload operation
                        String filePath = this.comment.attachmentList.get(0).localUrl;
                        if (!TextUtils.isEmpty(filePath)) {
                            // content: URIs are turned into file paths because File needs a real
                            // path.
                            if (filePath.startsWith("content")) {
                                filePath = StorageUtils.getPathFromUri(getContext(), Uri.parse(filePath));
                            }
                        } else {
                            filePath = null;
                        }

                        String filename = this.comment.attachmentList.get(0).fileName;
                        File uploadFile = new File(filePath);
                        TransferObserver observer = AwsUtils.getTransferUtility(getApplicationContext())
                                .upload("example-documents/chat_attachments", filename, uploadFile, CannedAccessControlList.PublicRead);
                        transferObservers.put(observer.getId(), observer);

                        ContentValues cv = new ContentValues();
                        cv.put("attachment_id", observer.getId());
                        new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null)
                                .startUpdateValues(TravellerContract.CommentsContract.getCommentUri(String.valueOf(comment._id)),
                                        cv);
                    }
                }
                break;
            }
            case R.id.layout: {
                // View downloaded attachment
                try {
                    // Same in-progress test as bindAttachment: opening is refused while an upload
                    // is active.
                    if (transferObserver == null ||
                            TransferState.COMPLETED.equals(transferObserver.getState()) ||
                            TransferState.FAILED.equals(transferObserver.getState()) ||
                            TransferState.CANCELED.equals(transferObserver.getState())
                            ) {
                        String localUrl = this.comment.attachmentList.get(0).localUrl;
                        String filePath = localUrl;
                        if (!TextUtils.isEmpty(filePath)) {
                            if (filePath.startsWith("content:") || filePath.startsWith("file:")) {
                                filePath = StorageUtils.getPathFromUri(getContext(), Uri.parse(filePath));
                            }
                        } else {
                            filePath = null;
                        }
                        File sourceFile = null;
                        if (filePath != null) {
                            sourceFile = new File(filePath);
                        }
                        if (sourceFile != null && sourceFile.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            // FileProvider turns the file into a content URI under the given
                            // authority, which must match the provider's declared authority. The
                            // read grant lets the receiving app open it.
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                                    "com.dallezo.traveller.provider", sourceFile);

                            String mimeType = getApplicationContext().getContentResolver().getType(uri);

                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, mimeType);
                            getContext().startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), "File no longer available please download", Toast.LENGTH_SHORT).show();

                            ContentValues cv = new ContentValues();
                            cv.put("attachment_local_url", "");
                            // Clears the stored local path so the next bind shows the download
                            // icon. No update is sent when the path was already empty.
                            if (!TextUtils.isEmpty(localUrl)) {
                                new NotifyingAsyncQueryHandler(getContext().getContentResolver(), null)
                                        .startUpdateValues(TravellerContract.CommentsContract.getCommentUri(String.valueOf(comment._id)),
                                                cv);
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Operation in progress...", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {

                }

                break;
            }
        }
    }

    /**
     * Keeps the layout and the comment that was bound when the listener was created. Progress is a
     * percentage: 512 of 2048 bytes gives 25.
     */
    abstract static class TransferProgressListener implements TransferListener {

        protected final Context context;
        protected final AttachmentLayout layout;
        protected final Comment comment;

        public TransferProgressListener(AttachmentLayout layout) {
            this.context = layout.getApplicationContext();
            this.layout = layout;
            this.comment = layout.comment;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            int progress = (int) ((float) bytesCurrent * 100 / (float) bytesTotal);
            layout.progressBar.setProgress(progress);
            layout.progressText.setText(String.format("%3d%%", progress));
        }

        @Override
        public void onError(int id, Exception ex) {
        }
    }

    static class UploadListener extends TransferProgressListener {

        public UploadListener(AttachmentLayout layout) {
            super(layout);
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            switch (state) {
                case COMPLETED: {
                    // On completion the transfer id is passed as the attachment id that selects
                    // which rows are updated.
                    layout.scheduleUpload(context, comment, id);
                    break;
                }
            }
        }
    }

    static class DownloadListener extends FileDownloadListener {

        protected final Context context;
        protected final AttachmentLayout layout;
        protected final Comment comment;

        public DownloadListener(AttachmentLayout layout) {
            this.context = layout.getApplicationContext();
            this.layout = layout;
            this.comment = layout.comment;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Same percentage math as for uploads, on int byte counts; for example 300 of 1200
            // gives 25.
            int progress = (int) ((float) soFarBytes * 100 / (float) totalBytes);
            layout.progressBar.setProgress(progress);
            layout.progressText.setText(String.format("%3d%%", progress));
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // saveLocalUrl matches rows by the finished task's id, not by the layout's current
            // comment.
            layout.saveLocalUrl(context, task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable ex) {
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        LogUtils.e("Progress", "Warning ");

        }
    }

    /**
     * Sets each row whose attachment_id equals attachmentId to PENDING with retry_count 0 and a
     * cloud URL of endpoint plus "/example-documents/chat_attachments/" plus fileName. It also
     * puts that URL on the in-memory comment. When the update finishes, the comment is sent
     * through CommentActivity, so the view's context must be a CommentActivity.
     */
    private void scheduleUpload(Context context, Comment comment, int attachmentId) {
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(context.getContentResolver(), new NotifyingAsyncQueryHandler.AsyncQueryListener() {
            @Override
            public void onQueryResult(int token, Object cookie, Cursor cursor) {
                ((CommentActivity) getContext()).sendCommentToService(comment);
            }
        });

        ContentValues cv = new ContentValues();
        cv.put("status", TravellerContract.Status.PENDING.ordinal());
        String targetUrl = String.format(AwsUtils.getEndpoint() + "/%s/%s", "example-documents/chat_attachments", comment.attachmentList.get(0).fileName);
        comment.attachmentList.get(0).cloudUrl = targetUrl;
        cv.put("attachment_cloud_url", targetUrl);
        cv.put("retry_count", 0);
        String selection = String.format("%s=?", "attachment_id");
        String[] selectionArgs = new String[] {String.valueOf(attachmentId)};
        queryHandler.startUpdateWithSelection(TravellerContract.CommentsContract.CONTENT_URI, cv, selection, selectionArgs);

        // Runs right after the update is queued, not after it finishes, and removes the transfer
        // record for this id.
        AwsUtils.getTransferUtility(context).deleteTransferRecord(attachmentId);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling folder such as "/a/docs2" from matching base
            // "/a/docs".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores the downloaded file path on rows whose attachment id equals the finished task's id.
     */
    private void saveLocalUrl(Context context, BaseDownloadTask task) {
        // The update runs with no listener, so nothing follows the write; the row's new local path
        // shows up on the next bind.
        NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(context.getContentResolver(), null);

        ContentValues cv = new ContentValues();
        cv.put("attachment_local_url", task.getTargetFilePath());
        String selection = String.format("%s=?", "attachment_id");
        String[] selectionArgs = new String[] {String.valueOf(task.getId())};
        queryHandler.startUpdateWithSelection(TravellerContract.CommentsContract.CONTENT_URI, cv, selection, selectionArgs);
    }
}
