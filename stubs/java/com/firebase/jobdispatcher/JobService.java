// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served). The
// scheduler (see GooglePlayDriver) starts the service with ACTION_EXECUTE and the job's tag and
// extras, and the service runs the job.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";

    /** True when the job goes on in the background and will call jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** True when the stopped job should be tried again. */
    public abstract boolean onStopJob(JobParameters job);

    /** Reports the job's end to the scheduler that started it; this one keeps no jobs to retry. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final String tag = intent.getStringExtra(EXTRA_TAG);
            Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
            final Bundle jobExtras = extras != null ? extras : new Bundle();
            onStartJob(new JobParameters() {
                @Override
                public String getTag() {
                    return tag;
                }

                @Override
                public Bundle getExtras() {
                    return jobExtras;
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
