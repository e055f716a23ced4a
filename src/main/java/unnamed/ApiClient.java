package unnamed;

import com.dallezo.traveller.api.retrofit2.NetworkService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Runs the app's API requests and hands each answer to its callback on the main thread.
 * <p>
 * A request run under a key is kept while it runs and for a while after: a screen that stopped
 * listening (onStop) and runs the same key again (onStart) gets the same call's answer instead of
 * making the call twice. The returned subscription only stops the delivery to that callback.
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    private final Map<String, KeptCall> calls = new HashMap<>();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public <T> Subscription execute(ApiRequest<T> request, ApiCallback<T> callback) {
        return deliver(request.asObservable(), callback);
    }

    /** Keeps the call under key for timeoutMs after it starts; 0 keeps it until removeRequest. */
    public <T> Subscription execute(ApiRequest<T> request, String key, long timeoutMs, ApiCallback<T> callback) {
        callback.setCacheKey(key);
        return deliver(keep(key, request, timeoutMs), callback);
    }

    /** Delivers a chain the screen built itself from requests. */
    public <T> Subscription execute(Observable<T> observable, ApiCallback<T> callback) {
        return deliver(observable, callback);
    }

    public synchronized void removeRequest(String key) {
        calls.remove(key);
    }

    /** Forgets every kept call and cached answer, such as after a logout. */
    public void reset() {
        synchronized (this) {
            calls.clear();
        }
        NetworkService.clearCache();
    }

    // The names the screens also use for the calls above.

    public <T> Subscription subscribe(ApiRequest<T> request, ApiCallback<T> callback) {
        return execute(request, callback);
    }

    public <T> Subscription subscribe(Observable<T> observable, ApiCallback<T> callback) {
        return execute(observable, callback);
    }

    public <T> Subscription send(ApiRequest<T> request, ApiCallback<T> callback) {
        return execute(request, callback);
    }

    public <T> Subscription call(ApiRequest<T> request, ApiCallback<T> callback) {
        return execute(request, callback);
    }

    public <T> Subscription request(ApiRequest<T> request, ApiCallback<T> callback) {
        return execute(request, callback);
    }

    public <T> Subscription executeCached(ApiRequest<T> request, String key, long timeoutMs, ApiCallback<T> callback) {
        return execute(request, key, timeoutMs, callback);
    }

    public <T> Subscription enqueue(ApiRequest<T> request, String key, long timeoutMs, ApiCallback<T> callback) {
        return execute(request, key, timeoutMs, callback);
    }

    public void remove(String key) {
        removeRequest(key);
    }

    public void removeFromCache(String key) {
        removeRequest(key);
    }

    public void clearCache(String key) {
        removeRequest(key);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> Observable<T> keep(final String key, ApiRequest<T> request, long timeoutMs) {
        KeptCall kept = calls.get(key);
        long now = System.currentTimeMillis();
        if (kept == null || (kept.expiresAt > 0 && kept.expiresAt < now)) {
            final KeptCall created = new KeptCall(timeoutMs > 0 ? now + timeoutMs : 0);
            // cache() makes the call once and replays its answer to every later subscriber; a
            // failed call is dropped so that running the key again retries it.
            created.call = request.asObservable().doOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    synchronized (ApiClient.this) {
                        if (calls.get(key) == created) {
                            calls.remove(key);
                        }
                    }
                }
            }).cache();
            calls.put(key, created);
            kept = created;
        }
        return (Observable<T>) kept.call;
    }

    // A fresh subscriber per delivery: screens run the same callback again after unsubscribing,
    // and an unsubscribed rx Subscriber never receives anything again.
    private static <T> Subscription deliver(Observable<T> observable, final ApiCallback<T> callback) {
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T result) {
                callback.onNext(result);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onCompleted() {
                callback.onCompleted();
            }
        });
    }

    private static class KeptCall {
        final long expiresAt;
        Observable<?> call;

        KeptCall(long expiresAt) {
            this.expiresAt = expiresAt;
        }
    }
}
