package unnamed;

import rx.Observer;

/**
 * Receives the answer of one API call. Screens override onSuccess and onError (some name the
 * error hook onFailure); every failure arrives as an ApiError. A screen may keep a tag, an extra
 * value or a request argument on the callback to read back when the answer comes.
 * <p>
 * Screens keep one callback and subscribe it again for each call (a list's next page), so it is
 * an Observer: each subscription wraps it in a subscriber of its own, and cancelling one call
 * leaves the callback able to receive the next.
 */
public abstract class ApiCallback<T> implements Observer<T> {

    private Object tag;
    private Object extra;
    private Object requestArgument;
    private String cacheKey;

    @Override
    public void onNext(T result) {
        onSuccess(result);
    }

    @Override
    public void onError(Throwable e) {
        onError(ApiError.from(e));
    }

    @Override
    public void onCompleted() {
    }

    protected void onSuccess(T result) {
    }

    protected void onError(ApiError error) {
        onFailure(error);
    }

    protected void onFailure(ApiError error) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public void setRequestArgument(Object argument) {
        requestArgument = argument;
    }

    public Object getRequestArgument() {
        return requestArgument;
    }

    /** The key under which ApiClient keeps the call this callback waits for. */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getRequestKey() {
        return cacheKey;
    }
}
