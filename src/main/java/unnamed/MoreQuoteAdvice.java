package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onMoreQuoteRequested once AnalyticsDispatcher
 * has recorded it: runs the original body, onMoreQuoteRequestedBody, with the state the woven call
 * built (host, arguments, join point).
 */
public class MoreQuoteAdvice extends AroundClosure {

    public MoreQuoteAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.onMoreQuoteRequestedBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], (String) state[2], (String) state[3], (String) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
