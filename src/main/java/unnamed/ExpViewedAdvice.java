package unnamed;

import com.dallezo.traveller.ui.RequestedLandingFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.expViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, expViewedBody, with the state the woven call built (host,
 * arguments, join point).
 */
public class ExpViewedAdvice extends AroundClosure {

    public ExpViewedAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.expViewedBody((RequestedLandingFragment) state[0],
                (TrackableHashMap) state[1], (JoinPoint) state[2]);
        return null;
    }
}
