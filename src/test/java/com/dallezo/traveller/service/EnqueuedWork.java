package com.dallezo.traveller.service;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the job scheduler's part for the app's JobIntentServices (Robolectric's scheduler drops the
 * work): keeps the work enqueued with @Config(shadows = EnqueuedWork.class) and runs it through a
 * new instance of the service it was sent to.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class EnqueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Intent> queue = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(work.getIntent());
        }
        return super.enqueue(job, work);
    }

    /** Runs the work waiting, and any work it enqueues, in order; returns how many items ran. */
    public static int run() {
        int count = 0;
        while (true) {
            Intent work;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return count;
                }
                work = queue.remove(0);
            }
            String service = work.getComponent().getClassName();
            if (service.equals(TTNotificationService.class.getName())) {
                Robolectric.buildService(TTNotificationService.class).create().get().onHandleWork(work);
            } else if (service.equals(UtilityService.class.getName())) {
                Robolectric.buildService(UtilityService.class).create().get().onHandleWork(work);
            } else {
                throw new IllegalStateException("no runner for " + service);
            }
            count++;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (queue) {
            queue.clear();
        }
    }
}
