package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Proceeds with the tracked CurrentTripFragment.openInvoiceDetail once AnalyticsDispatcher has
 * recorded it: runs the original body, startInvoice, with the state the woven call built (host,
 * arguments, join point).
 */
public class InvoiceDetailClosure extends AroundClosure {

    public InvoiceDetailClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.startInvoice((CurrentTripFragment) state[0], (RequestedTrip) state[1],
                Conversions.intValue(state[2]), (String) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
