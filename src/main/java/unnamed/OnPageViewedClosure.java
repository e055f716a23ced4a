package unnamed;

import com.dallezo.traveller.ui.CardPaymentFragment;
import com.dallezo.traveller.ui.NEFTPaymentFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked onPageViewed once AnalyticsDispatcher has recorded it.
 * CardPaymentFragment and NEFTPaymentFragment woven calls share this closure, so the host in
 * state[0] picks the original body to run with the rest of the state (arguments, join point).
 */
public class OnPageViewedClosure extends AroundClosure {

    public OnPageViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        if (state[0] instanceof CardPaymentFragment) {
            CardPaymentFragment.onPageViewedAdvice((CardPaymentFragment) state[0], (TrackableHashMap) state[1],
                    (JoinPoint) state[2]);
        } else {
            NEFTPaymentFragment.trackPageViewed((NEFTPaymentFragment) state[0], (TrackableHashMap) state[1],
                    (JoinPoint) state[2]);
        }
        return null;
    }
}
