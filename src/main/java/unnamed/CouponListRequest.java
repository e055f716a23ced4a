/*
 * Builds the coupon call for the trip id given at construction; ApiRequest supplies the service,
 * and the Observable is built in createObservable.
 */
package unnamed;

import com.dallezo.traveller.model.Coupon;

import rx.Observable;

/**
 * The coupons a trip can use.
 */
public class CouponListRequest extends ApiRequest<Coupon.CouponList> {

    private final int tripId;

    public CouponListRequest(int tripId) {
        this.tripId = tripId;
    }

    @Override
    protected Observable<Coupon.CouponList> createObservable() {
        return getService().getCoupons(tripId);
    }
}
