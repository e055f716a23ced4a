package unnamed;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked CurrentTripFragment.openMoreHotelsScreen once AnalyticsDispatcher has
 * recorded it: runs the original body, startHotelList, with the state the woven call built (host,
 * arguments, join point).
 */
public class MoreHotelsClosure extends AroundClosure {

    public MoreHotelsClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startHotelList((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                (Quote) state[2], (List) state[3], Conversions.booleanValue(state[4]), (String) state[5],
                (String) state[6], (String) state[7], (JoinPoint) state[8]);
        return null;
    }
}
