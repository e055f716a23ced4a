package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked CurrentTripFragment.openFillTravelerDetail once AnalyticsDispatcher
 * has recorded it: runs the original body, startTravelerDetail, with the state the woven call
 * built (host, arguments, join point).
 */
public class FillTravelerDetailClosure extends AroundClosure {

    public FillTravelerDetailClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startTravelerDetail((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                (String) state[2], (String) state[3], Conversions.intValue(state[4]), (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
