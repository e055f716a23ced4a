package unnamed;

import com.dallezo.traveller.ui.PaytmPaymentFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PaytmPaymentFragment.onPageViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, onPageViewedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class PaytmPageViewedClosure extends AroundClosure {

    public PaytmPageViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PaytmPaymentFragment.onPageViewedBody((PaytmPaymentFragment) state[0], (TrackableHashMap) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
