package unnamed;

import com.dallezo.traveller.ui.DestinationsBrowseFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked DestinationsBrowseFragment.expViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, expViewedBody, with the state the woven call built (host,
 * arguments, join point).
 */
public class TrackExpViewedAdvice extends AroundClosure {

    public TrackExpViewedAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        DestinationsBrowseFragment.expViewedBody((DestinationsBrowseFragment) state[0],
                (TrackableHashMap) state[1], (JoinPoint) state[2]);
        return null;
    }
}
