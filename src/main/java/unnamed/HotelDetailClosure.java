package unnamed;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked CurrentTripFragment.opentHotelDetailActivity once AnalyticsDispatcher
 * has recorded it: runs the original body, startHotelDetail, with the state the woven call built
 * (host, arguments, join point).
 */
public class HotelDetailClosure extends AroundClosure {

    public HotelDetailClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startHotelDetail((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                (Quote) state[2], (QuoteHotelList.QuoteHotel) state[3], (String) state[4], (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
