package unnamed;

import com.dallezo.traveller.ui.CashCardPaymentFragment;
import com.dallezo.traveller.ui.PaymentFailedFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked onPageViewed once AnalyticsDispatcher has recorded it.
 * PaymentFailedFragment and CashCardPaymentFragment woven calls share this closure, so the host in
 * state[0] picks the original body to run with the rest of the state (arguments, join point).
 */
public class PageViewedClosure extends AroundClosure {

    public PageViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        if (state[0] instanceof PaymentFailedFragment) {
            PaymentFailedFragment.trackPageView((PaymentFailedFragment) state[0], (TrackableHashMap) state[1],
                    (JoinPoint) state[2]);
        } else {
            CashCardPaymentFragment.onPageViewedBody((CashCardPaymentFragment) state[0],
                    (TrackableHashMap) state[1], (JoinPoint) state[2]);
        }
        return null;
    }
}
