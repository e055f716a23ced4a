/*
 * Sends a trip's coupon or offer code to the server and emits the server's answer.
 */
package unnamed;

import com.dallezo.traveller.model.ApplyCouponResponse;

import rx.Observable;

/**
 * Applies a coupon or offer code to a trip's price.
 */
public class ApplyCouponRequest extends ApiRequest<ApplyCouponResponse> {

    private final int tripId;
    private final String offerType;
    private final String couponCode;

    public ApplyCouponRequest(int tripId, String offerType, String couponCode) {
        this.tripId = tripId;
        this.offerType = offerType;
        this.couponCode = couponCode;
    }

    @Override
    protected Observable<ApplyCouponResponse> createObservable() {
        // The three values pass unchanged to applyCoupon on each subscription, so every subscriber
        // makes its own call.
        return getService().applyCoupon(tripId, offerType, couponCode);
    }
}
