package com.dallezo.traveller.utils;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The app's access to AWS S3, where chat attachments and profile pictures are uploaded. One
 * TransferUtility serves the whole app, so that transfers started on one screen can be found and
 * cancelled on another.
 */
public final class AwsUtils {

    private static TransferUtility transferUtility;

    private AwsUtils() {
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            // The uploads are public-read objects of the app's bucket; the source holds no AWS
            // keys, so requests go unsigned.
            AmazonS3Client s3 = new AmazonS3Client(new AnonymousAWSCredentials());
            // Runs and tests send the uploads to the backend stand-in instead of AWS.
            String endpoint = System.getProperty("traveller.s3.url");
            if (endpoint != null) {
                s3.setEndpoint(endpoint);
                s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
            transferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(s3)
                    .build();
        }
        return transferUtility;
    }

    /** The address the uploads go to, path-style: the traveller.s3.url setting, else S3 itself. */
    public static String getEndpoint() {
        String endpoint = System.getProperty("traveller.s3.url");
        return endpoint != null ? endpoint : "http://s3.amazonaws.com";
    }
}
