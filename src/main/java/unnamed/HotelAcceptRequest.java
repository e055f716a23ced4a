/*
 * Holds the accepted and rejected hotels, the email and the quote id until ApiRequest asks for its
 * observable, then passes them to the service's quote hotels update.
 */
package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.HotelAcceptData;

import rx.Observable;

/**
 * Sends which hotels of a quote the traveller accepted or rejected.
 */
public class HotelAcceptRequest extends ApiRequest<APIResponse> {

    private final HotelAcceptData hotels;
    private final String email;
    private final int quoteId;

    public HotelAcceptRequest(HotelAcceptData hotels, String email, int quoteId) {
        this.hotels = hotels;
        this.email = email;
        this.quoteId = quoteId;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        // The email goes out with "put" appended.
        return getService().updateQuoteHotels(email + "put", quoteId, hotels);
    }
}
