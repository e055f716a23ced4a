package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onTripReActivated once AnalyticsDispatcher
 * has recorded it: runs the original body, onTripReActivatedBody, with the state the woven call
 * built (host, arguments, join point).
 */
public class TripReactivatedAdvice extends AroundClosure {

    public TripReactivatedAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.onTripReActivatedBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
