/*
 * Fetches the hotels of one quote of one trip as a list, one entry per city.
 */
package unnamed;

import com.dallezo.traveller.model.QuoteHotelList;

import java.util.List;

import rx.Observable;

/**
 * The hotels of a quote, city by city.
 */
public class HotelListRequest extends ApiRequest<List<QuoteHotelList>> {

    private final int tripId;
    private final int quoteId;

    public HotelListRequest(int tripId, int quoteId) {
        this.tripId = tripId;
        this.quoteId = quoteId;
    }

    @Override
    protected Observable<List<QuoteHotelList>> createObservable() {
        // Both ids are fixed when the request is built, so a new request is needed for another
        // quote.
        return getService().getQuoteHotels(tripId, quoteId);
    }
}
