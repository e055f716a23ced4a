package unnamed;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onReqSectionViewed once AnalyticsDispatcher
 * has recorded it: runs the original body, quoteSectionViewedBody, with the state the woven call
 * built (host, arguments, join point).
 */
public class ReqSectionQuoteAdvice extends AroundClosure {

    public ReqSectionQuoteAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.quoteSectionViewedBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], (Quote) state[2], (String) state[3], (String) state[4],
                (String) state[5], (String) state[6], (JoinPoint) state[7]);
        return null;
    }
}
