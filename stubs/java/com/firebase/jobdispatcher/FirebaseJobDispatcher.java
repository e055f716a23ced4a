// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (firebase-jobdispatcher, not
// served). Google Play's scheduler, which the driver hands jobs to, is not on this device, so
// scheduling answers SCHEDULE_RESULT_NO_DRIVER_AVAILABLE, as the real dispatcher does without it.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_NO_DRIVER_AVAILABLE = 2;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        return new RetryStrategy(policy, initialBackoff, maximumBackoff);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return SCHEDULE_RESULT_NO_DRIVER_AVAILABLE;
    }
}
