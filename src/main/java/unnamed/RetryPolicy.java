/*
 * Turns the failures that retryWhen hands in into delays: each timer that fires makes the source
 * resubscribe, while an emitted error ends retrying and reaches the subscriber.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * For retryWhen: resubscribes after a failure up to maxRetries times, delayMillis apart, then lets
 * the last failure through.
 */
public class RetryPolicy implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;

    public RetryPolicy(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> failures) {
        // Numbers each failure from 1 to maxRetries+1, so with maxRetries 2 the first two failures
        // wait and retry and the third is rethrown.
        return failures.zipWith(Observable.range(1, maxRetries + 1), new Func2<Throwable, Integer, Object[]>() {
            @Override
            public Object[] call(Throwable failure, Integer attempt) {
                return new Object[]{failure, attempt};
            }
        }).flatMap(new Func1<Object[], Observable<?>>() {
            @Override
            public Observable<?> call(Object[] failureAndAttempt) {
                // With maxRetries 0 the first failure already passes this test.
                if ((Integer) failureAndAttempt[1] > maxRetries) {
                    return Observable.error((Throwable) failureAndAttempt[0]);
                }
                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }
}
