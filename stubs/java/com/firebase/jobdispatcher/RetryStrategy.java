// Stand-in for com.firebase.jobdispatcher.RetryStrategy (firebase-jobdispatcher, not served): how
// long a rescheduled job waits before its next try (policy 1 exponential, 2 linear; seconds).
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    final int policy;
    final int initialBackoff;
    final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }
}
