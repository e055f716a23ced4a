package unnamed;

import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked CurrentTripFragment.onReviewSubmitted once AnalyticsDispatcher has
 * recorded it: runs the original body, sendReview, with the state the woven call built (host,
 * arguments, join point).
 */
public class ReviewSubmittedClosure extends AroundClosure {

    public ReviewSubmittedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.sendReview((CurrentTripFragment) state[0], Conversions.intValue(state[1]),
                Conversions.intValue(state[2]), Conversions.intValue(state[3]), (String) state[4],
                (String) state[5], (String) state[6], (String) state[7], (String) state[8], (String) state[9],
                (JoinPoint) state[10]);
        return null;
    }
}
