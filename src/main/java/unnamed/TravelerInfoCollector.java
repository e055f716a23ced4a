package unnamed;

import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dallezo.traveller.api.UploadTravelerInfoService;
import com.dallezo.traveller.model.TravelerInfo;
import com.dallezo.traveller.utils.AwsUtils;
import com.dallezo.traveller.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Uploads the documents the user picked for an invoice's travelers to S3, one at a time, before
 * UploadTravelerInfoService sends the travelers' details: each uploaded document then names its
 * public S3 address. The service's notification shows the progress. A failed upload ends the
 * collection and the service offers a retry instead of sending.
 */
public class TravelerInfoCollector {

    private static final String BUCKET = "example-documents/traveler_documents";

    private final UploadTravelerInfoService service;
    private final int invoiceId;
    private final ArrayList<TravelerInfo> travelers;
    private volatile boolean cancelled;
    private volatile TransferObserver currentUpload;

    public TravelerInfoCollector(UploadTravelerInfoService service, int invoiceId, ArrayList<TravelerInfo> travelers) {
        this.service = service;
        this.invoiceId = invoiceId;
        this.travelers = travelers;
    }

    /**
     * Blocks (on the service's worker thread) until every new document is uploaded, one fails or
     * the collection is cancelled, and returns the travelers. Documents already on the server, or
     * uploaded by an earlier try, are not sent again.
     */
    public ArrayList<TravelerInfo> collect() {
        List<TravelerInfo.DocInfo> documents = new ArrayList<>();
        for (TravelerInfo traveler : travelers) {
            for (TravelerInfo.DocInfo document : traveler.docInfoList) {
                if (!TextUtils.isEmpty(document.localUrl) && TextUtils.isEmpty(document.awsServerUrl)) {
                    documents.add(document);
                }
            }
        }

        TransferUtility transferUtility = AwsUtils.getTransferUtility(service);
        for (int i = 0; i < documents.size() && !cancelled; i++) {
            TravelerInfo.DocInfo document = documents.get(i);
            String extension = StorageUtils.getFileExtension(service, document.localUrl);
            String key = String.format("Document_Invoice%s_%s%s", invoiceId, System.currentTimeMillis(),
                    TextUtils.isEmpty(extension) ? "" : "." + extension);
            if (!upload(transferUtility, new File(document.localUrl), key, i, documents.size())) {
                if (!cancelled) {
                    service.setNotRetry(true);
                    service.showRetryNotification();
                }
                break;
            }
            document.awsServerUrl = String.format(AwsUtils.getEndpoint() + "/%s/%s", BUCKET, key);
            document.serverUrl = document.awsServerUrl;
            service.showFileUploaded();
        }
        return travelers;
    }

    /** Stops the upload under way; collect then returns without uploading the rest. */
    public void cancel() {
        cancelled = true;
        TransferObserver upload = currentUpload;
        if (upload != null) {
            AwsUtils.getTransferUtility(service).cancel(upload.getId());
        }
    }

    private boolean upload(TransferUtility transferUtility, File file, String key, final int uploaded, final int total) {
        final CountDownLatch finished = new CountDownLatch(1);
        final boolean[] completed = new boolean[1];
        currentUpload = transferUtility.upload(BUCKET, key, file, CannedAccessControlList.PublicRead);
        currentUpload.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    completed[0] = true;
                    finished.countDown();
                } else if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                    finished.countDown();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                if (bytesTotal > 0) {
                    service.showFileProgress((int) (100 * bytesCurrent / bytesTotal), uploaded, total);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                finished.countDown();
            }
        });
        try {
            finished.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return completed[0];
    }
}
