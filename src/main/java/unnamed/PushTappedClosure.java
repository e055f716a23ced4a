package unnamed;

import com.dallezo.traveller.NotificationsFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked NotificationsFragment.onPushTapped once AnalyticsDispatcher has
 * recorded it: runs the original body, onPushTappedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class PushTappedClosure extends AroundClosure {

    public PushTappedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        NotificationsFragment.onPushTappedBody((NotificationsFragment) state[0], state[1], (String) state[2],
                (JoinPoint) state[3]);
        return null;
    }
}
