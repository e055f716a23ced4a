/*
 * Runs scheduled background jobs; the one handled tag, "send_gcm_token", registers this device's
 * push token and analytics id with the backend. It reads the ids from the job extras and the
 * advertising id from preferences, then sends a DeviceInfo on an io thread. It ends the job
 * through jobFinished, taking the retry choice from shouldRetrySync. The persisted attempt counter
 * that shouldRetrySync reads is raised at each start of the job.
 */
package com.dallezo.traveller.service;

import android.text.TextUtils;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.DeviceInfo;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.LogUtils;
import com.dallezo.traveller.utils.PrefUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TTSyncService extends JobService {

  /**
   * A success resets the stored counter and never retries. A failure retries while the counter is
   * below 3, otherwise it resets and stops. For example, after the counter reaches 1, 2 and 3 on
   * failing runs, the first two retry and the third stops and resets to 0.
   */
  private boolean shouldRetrySync(boolean lastSyncStatus) {
    boolean shouldRetry;
    if (lastSyncStatus) {
      //reset count and don't retry
      PrefUtils.saveInt(getApplicationContext(), "KEY_GCM_ID_SEND_RETRY_COUNT", 0);
      shouldRetry = false;
    } else {
      int retryCount = PrefUtils.getIntValue(getApplicationContext(), "KEY_GCM_ID_SEND_RETRY_COUNT");
      if (retryCount < 3) {
        //retry
        shouldRetry = true;
      } else {
        //reset count and don't retry
        PrefUtils.saveInt(getApplicationContext(), "KEY_GCM_ID_SEND_RETRY_COUNT", 0);
        shouldRetry = false;
      }
    }
    return shouldRetry;
  }

  @Override
  public boolean onStartJob(final JobParameters job) {
    LogUtils.debug("TTSyncService", "onStartJob: " + job.getTag());
    switch (job.getTag()) {
      case "send_gcm_token":
        // The counter is raised before validation, so a run that fails for missing ids also counts
        // as an attempt.
        PrefUtils.incrementInt(getApplicationContext(), "KEY_GCM_ID_SEND_RETRY_COUNT");
        final User user = PrefUtils.getUser(getApplicationContext());
        // With no saved user, the email part of the request path is empty.
        final String email = user != null ? user.email : "";
        String clevertapId = job.getExtras().getString("arg_clevertap_id");
        final String gcmId = job.getExtras().getString("arg_gcm_id");
        final String advertisingId = PrefUtils.getGoogleAdvertisingId(getApplicationContext());
        // Any empty id ends the job as a failure without a network call.
        if (TextUtils.isEmpty(advertisingId) || TextUtils.isEmpty(clevertapId) || TextUtils.isEmpty(gcmId)) {
          LogUtils.error("TTSyncService", "Unable to sync device info advertisingId " + advertisingId + " clevertapId " + clevertapId + " gcmId " + gcmId);
          jobFinished(job, shouldRetrySync(false));
          return true;
        }
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.clevertapId = clevertapId;
        deviceInfo.gcmId = gcmId;
        // Results are observed on the main thread, and jobFinished is called from these callbacks
        // once the request ends.
        NetworkService.getService().registerDevice(email + "post", deviceInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<APIResponse>() {

                  @Override
                  public void onCompleted() {
                  }

                  @Override
                  public void onError(Throwable e) {
                    e.printStackTrace();
                    jobFinished(job, shouldRetrySync(false));
                  }

                  @Override
                  public void onNext(APIResponse s) {
                    handleResponse(s);
                  }

                  // Any response delivered to onNext counts as success and clears the retry
                  // counter.
                  void handleResponse(APIResponse response) {
                    LogUtils.debug("TTSyncService", "onNext: ");
                    jobFinished(job, shouldRetrySync(true));
                  }
                });
        break;
    }
    // Returning true tells the dispatcher that work continues until jobFinished is called.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters job) {
    // Returning false asks the dispatcher not to reschedule a job it stops.
    return false;
  }
}
