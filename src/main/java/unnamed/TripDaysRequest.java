/*
 * Asks the API service for one quote's day-by-day plan, using only the quote id given at
 * construction.
 */
package unnamed;

import com.dallezo.traveller.model.TripDays;

import rx.Observable;

/**
 * The day-by-day plan of a quote.
 */
public class TripDaysRequest extends ApiRequest<TripDays> {

    private final int quoteId;

    public TripDaysRequest(int quoteId) {
        this.quoteId = quoteId;
    }

    @Override
    protected Observable<TripDays> createObservable() {
        return getService().getTripDays(quoteId);
    }
}
