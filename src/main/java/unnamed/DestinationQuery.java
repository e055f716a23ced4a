/*
 * Requests the full destination list, with no parameters, by returning
 * getService().getDestinations() as the request's observable.
 */
package unnamed;

import com.dallezo.traveller.model.Destination;

import rx.Observable;

/**
 * Every destination, for picking one.
 */
public class DestinationQuery extends ApiRequest<Destination.DestinationResponse> {

    @Override
    protected Observable<Destination.DestinationResponse> createObservable() {
        return getService().getDestinations();
    }
}
