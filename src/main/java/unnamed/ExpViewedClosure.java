package unnamed;

import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PackageListActivity.expViewed once AnalyticsDispatcher has recorded
 * it: runs the original body, expViewedBody, with the state the woven call built (host, arguments,
 * join point).
 */
public class ExpViewedClosure extends AroundClosure {

    public ExpViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PackageListActivity.expViewedBody((PackageListActivity) state[0], (TrackableHashMap) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
