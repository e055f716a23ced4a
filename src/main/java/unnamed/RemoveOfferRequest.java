package unnamed;

import com.dallezo.traveller.model.ApplyCouponResponse;

import rx.Observable;

/**
 * Removes the coupon or offer applied to a trip.
 */
public class RemoveOfferRequest extends ApiRequest<ApplyCouponResponse> {

    private final int tripId;

    public RemoveOfferRequest(int tripId) {
        this.tripId = tripId;
    }

    @Override
    protected Observable<ApplyCouponResponse> createObservable() {
        return getService().removeCoupon(tripId);
    }
}
