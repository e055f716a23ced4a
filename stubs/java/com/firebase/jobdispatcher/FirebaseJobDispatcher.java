// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (firebase-jobdispatcher, not
// served). The real dispatcher hands a job to Google Play's scheduler through its driver; when the
// job's constraints and window are met, the scheduler starts the job's JobService with
// ACTION_EXECUTE. Here the driver starts that service at once, with the job's tag and extras.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    public static final int SCHEDULE_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public RetryStrategy newRetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        return new RetryStrategy(policy, initialBackoff, maximumBackoff);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        driver.execute(job);
        return SCHEDULE_RESULT_SUCCESS;
    }
}
