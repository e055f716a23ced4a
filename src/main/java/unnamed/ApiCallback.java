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

    private Object mTag;
    private Object mExtra;
    private Object mRequestArgument;
    private String mCacheKey;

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
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public Object getExtra() {
        return mExtra;
    }

    public void setRequestArgument(Object argument) {
        mRequestArgument = argument;
    }

    public Object getRequestArgument() {
        return mRequestArgument;
    }

    /** The key under which ApiClient keeps the call this callback waits for. */
    public void setCacheKey(String cacheKey) {
        mCacheKey = cacheKey;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public String getRequestKey() {
        return mCacheKey;
    }
}
