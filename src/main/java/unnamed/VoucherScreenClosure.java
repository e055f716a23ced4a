package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked CurrentTripFragment.openVoucherScreen once AnalyticsDispatcher has
 * recorded it: runs the original body, startVouchers, with the state the woven call built (host,
 * arguments, join point).
 */
public class VoucherScreenClosure extends AroundClosure {

    public VoucherScreenClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startVouchers((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                (List) state[2], Conversions.intValue(state[3]), (String) state[4], (String) state[5],
                (JoinPoint) state[6]);
        return null;
    }
}
