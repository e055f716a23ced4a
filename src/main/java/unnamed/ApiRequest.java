package unnamed;

import com.dallezo.traveller.api.retrofit2.NetworkService;

import rx.Observable;

/**
 * One call of the app's web API; a subclass says which call by building its observable.
 */
public abstract class ApiRequest<T> {

    protected abstract Observable<T> createObservable();

    protected NetworkService.Api getService() {
        return NetworkService.getService();
    }
}
