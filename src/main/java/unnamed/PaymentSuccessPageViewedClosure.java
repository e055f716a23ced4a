package unnamed;

import com.dallezo.traveller.ui.PaymentSuccessFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PaymentSuccessFragment.onPageViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, onPageViewedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class PaymentSuccessPageViewedClosure extends AroundClosure {

    public PaymentSuccessPageViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PaymentSuccessFragment.onPageViewedBody((PaymentSuccessFragment) state[0], (TrackableHashMap) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
