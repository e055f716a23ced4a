/*
 * Previews a locally chosen profile picture, uploads it to Amazon S3 through the TransferUtility
 * and reports the result to an OnPicUploadListener. The host calls showPreview with the local path
 * and the S3 key once the view exists. The upload button then calls uploadFile, and UploadListener
 * turns transfer callbacks into onUploadSucceeded or onUploadFailed and closes the progress
 * dialog. localPath and remoteKey survive recreation through saved state, and onCreate passes the
 * restored key to loadPendingTransfers to reattach a listener to an upload still running for it.
 */
package com.dallezo.traveller.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dallezo.traveller.R;
import com.dallezo.traveller.utils.AwsUtils;
import com.dallezo.traveller.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.bumptech.glide.Glide;

public class UserProfilePicSelection extends BaseFragment implements View.OnClickListener {
    private TransferUtility transferUtility;
    /**
     * Maps transfer id to observer. It covers every upload record found at creation plus uploads
     * started here, and onDestroy walks it to detach listeners.
     */
    private Map<Integer, TransferObserver> observers;
    /**
     * Upload started by the most recent uploadFile call; cancelTransfer acts on it.
     */
    private TransferObserver currentObserver;
    private ProgressDialog progressDialog;
    private String localPath;
    /**
     * S3 object key, used for the upload, for matching pending transfers and for building the
     * public URL.
     */
    private String remoteKey;
    private View rootView;
    private OnPicUploadListener listener;
    private View progressContainer;
    private ImageView previewImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (getParentFragment() != null
                    && getParentFragment() instanceof OnPicUploadListener) {
                listener = (OnPicUploadListener) getParentFragment();
            } else {
                listener = (OnPicUploadListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() +
                    " must implement OnPicUploadListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before loadPendingTransfers so that method can match pending transfers against
        // remoteKey. On a fresh start the key is null and no listener gets attached.
        if (savedInstanceState != null) {
            localPath = savedInstanceState.getString("localPath");
            remoteKey = savedInstanceState.getString("remoteKey");
        }
        loadPendingTransfers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("localPath", localPath);
        outState.putString("remoteKey", remoteKey);
    }

    @Override
    public void onDestroy() {
        // Detaching listeners stops transfer callbacks from reaching this fragment after it is
        // destroyed.
        for (TransferObserver observer : observers.values()) {
            observer.cleanTransferListener();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Must be called after onCreateView, since it uses progressContainer and previewImage. It
     * shows the preview controls and loads the local file, with the default picture as placeholder
     * and on error.
     */
    public void showPreview(String localPath, String remoteKey) {
        this.localPath = localPath;
        this.remoteKey = remoteKey;
        progressContainer.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(new File(this.localPath))
                .placeholder(R.drawable.default_profile_pic)
                .error(R.drawable.default_profile_pic)
                .into(previewImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_profile_pic_selection, container, false);
        progressContainer = rootView.findViewById(R.id.progress_container);
        previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
        rootView.findViewById(R.id.btn_upload).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancel_upload).setOnClickListener(this);
        return rootView;
    }

    /**
     * Start a new file upload
     */
    private void uploadFile(String pathName) {
        // A null path only shows a toast; no upload starts.
        if (pathName == null) {
            Toast.makeText(getActivity(), "Could not find the filepath of the selected file",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Generate a File object out of the path.
        // This is the file that is intended to be uploaded to Amazon S3.
        File file = new File(pathName);
        // The file is uploaded under remoteKey with a public-read ACL, to the same path that
        // onStateChanged later uses to build the URL.
        currentObserver = transferUtility.upload("example-documents/chat_attachments", remoteKey, file,
                CannedAccessControlList.PublicRead);
        observers.put(currentObserver.getId(), currentObserver);
        currentObserver.setTransferListener(new UploadListener());
        // The dialog is indeterminate and cancelable, and the preview controls are hidden while it
        // shows.
        progressDialog = ProgressDialog.show(getActivity(), "", "Uploading Image.", true, true);
        progressDialog.show();
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Registers all upload transfers known to the TransferUtility and listens to
     * those for remoteKey that have not yet completed, failed or been cancelled.
     */
    private void loadPendingTransfers() {
        // Needs an attached activity, since this runs from onCreate.
        transferUtility = AwsUtils.getTransferUtility(getActivity());
        List<TransferObserver> observersList =
                transferUtility.getTransfersWithType(TransferType.UPLOAD);
        // Every upload record goes into the map, but only transfers for remoteKey that have not
        // completed, failed or been cancelled get a listener.
        observers = new HashMap<>(observersList.size());
        for (TransferObserver observer : observersList) {
            observers.put(observer.getId(), observer);
            // Only unfinished transfers for the same key get a listener. For example, after a
            // rotation mid-upload, the new fragment keeps receiving progress and the final state.
            if (remoteKey != null && remoteKey.equals(observer.getKey())
                    && !(TransferState.COMPLETED.equals(observer.getState())
                    || TransferState.FAILED.equals(observer.getState())
                    || TransferState.CANCELED.equals(observer.getState()))) {
                observer.setTransferListener(new UploadListener());
            }
        }
    }


    /**
     * Listener for updates made to a TransferObserver in the middle of
     * completing it's file upload.
     */
    class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            // Logs the error, closes the dialog and reports failure for localPath.
            LogUtils.logError("UserProfileSelection", "Error during upload: " + id, e);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            listener.onUploadFailed(localPath);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // Percent of bytes sent; for example, 512 of 2048 bytes gives 25. A bytesTotal of 0
            // gives NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            int progressPercentage = (int) (bytesCurrent * 100.0f / bytesTotal);
            LogUtils.e("UserProfileSelection", "onProgressChanged " + progressPercentage);
            if (progressDialog != null) {
                progressDialog.setMessage(
                        String.format(Locale.getDefault(), "Uploading Image. %2d%%", progressPercentage));
            }
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            LogUtils.e("UserProfileSelection", "onStateChanged " + newState);
            // Only COMPLETED, FAILED and CANCELED are acted on; other states, such as IN_PROGRESS,
            // are only logged.
            if (TransferState.getState(newState.toString()).equals(TransferState.COMPLETED)) {
                // On success the record is removed from the TransferUtility, so later
                // loadPendingTransfers calls no longer see it. The URL is built as the endpoint,
                // then the upload path, then remoteKey.
                transferUtility.deleteTransferRecord(id);
                String url = String.format(AwsUtils.getEndpoint() + "/%s/%s",
                        "example-documents/chat_attachments", remoteKey);
                listener.onUploadSucceeded(localPath, url);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } else if (TransferState.getState(newState.toString()).equals(TransferState.FAILED)
                    || TransferState.getState(newState.toString()).equals(TransferState.CANCELED)) {
                listener.onUploadFailed(localPath);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button only reports failure to the listener; stopping a running transfer is
        // done through cancelTransfer.
        if (v.getId() == R.id.btn_upload) {
            uploadFile(localPath);
        } else if (v.getId() == R.id.btn_cancel_upload) {
            listener.onUploadFailed(localPath);
        }
    }

    /**
     * Cancels the transfer started by the last uploadFile and deletes its record. Does nothing if
     * no upload was started here.
     */
    public void cancelTransfer() {
        if (currentObserver != null) {
            LogUtils.log("UserProfileSelection", "Cancel Transfer " + remoteKey + ", Id=> " + currentObserver.getId());
            transferUtility.cancel(currentObserver.getId());
            transferUtility.deleteTransferRecord(currentObserver.getId());
        }
    }

    /**
     * Implemented by the parent fragment or the host. Both callbacks receive the local path so the
     * caller can tell which picture the result belongs to.
     */
    interface OnPicUploadListener {

        void onUploadSucceeded(String localPath, String publicUrl);

        void onUploadFailed(String localPath);

    }

}
