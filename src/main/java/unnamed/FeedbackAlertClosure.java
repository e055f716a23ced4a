package unnamed;

import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked CurrentTripFragment.showFeedbackAlert once AnalyticsDispatcher has
 * recorded it: runs the original body, showFeedbackDialog, with the state the woven call built
 * (host, arguments, join point).
 */
public class FeedbackAlertClosure extends AroundClosure {

    public FeedbackAlertClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.showFeedbackDialog((CurrentTripFragment) state[0], (String) state[1],
                (String) state[2], (String) state[3], (String) state[4], (String) state[5], (String) state[6],
                (JoinPoint) state[7]);
        return null;
    }
}
