package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.RequestedLandingFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked RequestedLandingFragment.onBlogClicked once AnalyticsDispatcher has
 * recorded it: runs the original body, onBlogClickedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class BlogClickedAdvice extends AroundClosure {

    public BlogClickedAdvice(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        RequestedLandingFragment.onBlogClickedBody((RequestedLandingFragment) state[0],
                (RequestedTrip) state[1], (String) state[2], (String) state[3], (String) state[4],
                (String) state[5], (JoinPoint) state[6]);
        return null;
    }
}
