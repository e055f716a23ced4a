/*
 * Fetches one destination's attractions: the request keeps only the destination id, and building
 * its observable hands that id to the service's getAttractions.
 */
package unnamed;

import com.dallezo.traveller.model.ParsedAttractionList;
import com.dallezo.traveller.model.ResWrapper;

import rx.Observable;

/**
 * The attractions of a destination.
 */
public class AttractionsRequest extends ApiRequest<ResWrapper<ParsedAttractionList>> {

    private final int destinationId;

    public AttractionsRequest(int destinationId) {
        this.destinationId = destinationId;
    }

    @Override
    protected Observable<ResWrapper<ParsedAttractionList>> createObservable() {
        return getService().getAttractions(destinationId);
    }
}
