package unnamed;

import com.dallezo.traveller.utils.QueryHashMap;
import com.google.gson.JsonObject;

import rx.Observable;

/**
 * A page of catalogue results for a query; the answer may come from the HTTP cache while it is no
 * older than maxAgeSeconds.
 */
public class CachedQuery extends ApiRequest<JsonObject> {

    private final QueryHashMap<String, String> params;
    private final long maxAgeSeconds;

    public CachedQuery(QueryHashMap<String, String> params, long maxAgeSeconds) {
        this.params = params;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    @Override
    protected Observable<JsonObject> createObservable() {
        return getService().fetchCached(maxAgeSeconds, params);
    }

    public Observable<JsonObject> toObservable() {
        return asObservable();
    }
}
