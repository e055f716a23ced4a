// Stand-in for com.firebase.jobdispatcher.Job (firebase-jobdispatcher, not served): a job as built
// by Job.Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final Class<? extends JobService> service;
    private final String tag;
    private final JobTrigger trigger;
    private final int[] constraints;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private JobTrigger trigger;
        private int[] constraints = new int[0];
        private Bundle extras;
        private RetryStrategy retryStrategy;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** Constraint values: 1 unmetered network, 2 any network, 4 charging. */
        public Builder setConstraints(int... constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds without any check, whereas the real builder validates the job and throws when the
         * service or tag is missing; the retry strategy also stays in the builder and never
         * reaches the Job.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
