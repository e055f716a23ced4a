/*
 * Fetches the list of running offers, with no parameters.
 */
package unnamed;

import com.dallezo.traveller.model.Offer;

import java.util.ArrayList;

import rx.Observable;

/**
 * The running offers.
 */
public class OffersRequest extends ApiRequest<ArrayList<Offer>> {

    @Override
    protected Observable<ArrayList<Offer>> createObservable() {
        return getService().getOffers();
    }
}
