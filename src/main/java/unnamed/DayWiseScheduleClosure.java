package unnamed;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked CurrentTripFragment.openDayWiseSchedule once AnalyticsDispatcher has
 * recorded it: runs the original body, startItinerary, with the state the woven call built (host,
 * arguments, join point).
 */
public class DayWiseScheduleClosure extends AroundClosure {

    public DayWiseScheduleClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startItinerary((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                (Quote) state[2], (String) state[3], (String) state[4], (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
