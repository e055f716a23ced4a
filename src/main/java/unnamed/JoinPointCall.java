package unnamed;

import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.QuoteHotelList;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.QuoteAccommodationFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked QuoteAccommodationFragment.opentHotelDetailActivity once
 * AnalyticsDispatcher has recorded it: runs the original body, startHotelDetailActivity, with the
 * state the woven call built (host, arguments, join point).
 */
public class JoinPointCall extends AroundClosure {

    public JoinPointCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        QuoteAccommodationFragment.startHotelDetailActivity((QuoteAccommodationFragment) state[0],
                (RequestedTrip) state[1], (Quote) state[2], (QuoteHotelList.QuoteHotel) state[3],
                (String) state[4], (String) state[5], (JoinPoint) state[6]);
        return null;
    }
}
