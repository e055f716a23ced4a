// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served). The real
// service is bound by Google Play's scheduler, which is not on this device (see GooglePlayDriver),
// so no job is started here on its own.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** True when the job goes on in the background and will call jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** True when the stopped job should be tried again. */
    public abstract boolean onStopJob(JobParameters job);

    /** Reports the job's end to the scheduler that started it; without a scheduler there is none to tell. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
