/*
 * Request that asks the service for a hotel's TripAdvisor data by hotel id; createObservable
 * builds the call when it runs.
 */
package unnamed;

import com.dallezo.traveller.model.TripAdvisorData;

import rx.Observable;

/**
 * The TripAdvisor rating and review of a hotel.
 */
public class AdvisorRequest extends ApiRequest<TripAdvisorData> {

    private final int hotelId;

    public AdvisorRequest(int hotelId) {
        this.hotelId = hotelId;
    }

    @Override
    protected Observable<TripAdvisorData> createObservable() {
        return getService().getTripAdvisorData(hotelId);
    }
}
