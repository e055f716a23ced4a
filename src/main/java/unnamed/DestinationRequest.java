/*
 * Fetches one destination by id: the id given to the constructor is kept in a final field and
 * passed to getService().getDestination each time createObservable builds the request.
 */
package unnamed;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.model.ResWrapper;

import rx.Observable;

/**
 * One destination with its details.
 */
public class DestinationRequest extends ApiRequest<ResWrapper<Destination.DestinationWrapper>> {

    private final int destinationId;

    public DestinationRequest(int destinationId) {
        this.destinationId = destinationId;
    }

    @Override
    protected Observable<ResWrapper<Destination.DestinationWrapper>> createObservable() {
        return getService().getDestination(destinationId);
    }
}
