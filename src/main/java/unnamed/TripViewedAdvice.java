package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onTripViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, onTripViewedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class TripViewedAdvice extends AroundClosure {

    public TripViewedAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.onTripViewedBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
