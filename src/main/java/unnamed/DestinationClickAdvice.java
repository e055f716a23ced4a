package unnamed;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.DestinationWishlistFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked DestinationWishlistFragment.onDestinationClick once
 * AnalyticsDispatcher has recorded it: runs the original body, openDestinationDetail, with the
 * state the woven call built (host, arguments, join point).
 */
public class DestinationClickAdvice extends AroundClosure {

    public DestinationClickAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        DestinationWishlistFragment.openDestinationDetail((DestinationWishlistFragment) state[0],
                (Destination) state[1], (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
