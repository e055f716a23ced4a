package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked RequestedLandingFragment.compareQuotes once AnalyticsDispatcher has
 * recorded it: runs the original body, compareQuotesBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class CompareQuotesAdvice extends AroundClosure {

    public CompareQuotesAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.compareQuotesBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]),
                (String) state[4], (String) state[5], (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
