// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (firebase-jobdispatcher, not served). The
// real driver hands jobs to the scheduler inside Google Play services, which later starts the job's
// service; this one starts it at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void execute(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(context, job.getService());
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        if (job.getExtras() != null) {
            intent.putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        }
        context.startService(intent);
    }
}
