package unnamed;

import com.dallezo.traveller.PackageItineraryActivity;
import com.dallezo.traveller.model.PackageDetail;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PackageItineraryActivity.onItinearyViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, onItinearyViewedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class ItineraryViewedClosure extends AroundClosure {

    public ItineraryViewedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PackageItineraryActivity.onItinearyViewedBody((PackageItineraryActivity) state[0],
                (PackageDetail) state[1], (String) state[2], (String) state[3], (String) state[4],
                (JoinPoint) state[5]);
        return null;
    }
}
