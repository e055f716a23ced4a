package unnamed;

import com.dallezo.traveller.DestinationCatalogActivity;
import com.dallezo.traveller.model.Destination;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked DestinationCatalogActivity.onDestinationClick once AnalyticsDispatcher
 * has recorded it: runs the original body, openDestinationDetail, with the state the woven call
 * built (host, arguments, join point).
 */
public class TrackedRunnable extends AroundClosure {

    public TrackedRunnable(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        DestinationCatalogActivity.openDestinationDetail((DestinationCatalogActivity) state[0],
                (Destination) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
