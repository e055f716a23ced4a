package unnamed;

import com.dallezo.traveller.model.UserRequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onRequestedTripClick once AnalyticsDispatcher
 * has recorded it: runs the original body, onRequestedTripClickBody, with the state the woven call
 * built (host, arguments, join point).
 */
public class RequestedTripClickAdvice extends AroundClosure {

    public RequestedTripClickAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.onRequestedTripClickBody((RequestedLandingFragment) state[0],
                (UserRequestedTrip) state[1], (String) state[2], (String) state[3], (String) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
