package unnamed;

import com.dallezo.traveller.api.retrofit2.NetworkService;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * One call of the app's web API; a subclass says which call by building its observable. The
 * observable is cold: each subscription makes the call again.
 */
public abstract class ApiRequest<T> {

    protected abstract Observable<T> createObservable();

    protected NetworkService.Api getService() {
        return NetworkService.getService();
    }

    public Observable<T> asObservable() {
        return createObservable();
    }

    public Observable<T> execute() {
        return asObservable();
    }

    public Observable<T> build() {
        return asObservable();
    }

    public Subscription execute(Observer<? super T> observer) {
        return asObservable().subscribe(observer);
    }
}
