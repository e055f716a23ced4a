package unnamed;

import com.dallezo.traveller.ui.PaymentSuccessFragment;
import com.dallezo.traveller.utils.TrackableHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PaymentSuccessFragment.onPurchased once AnalyticsDispatcher has
 * recorded it: runs the original body, onPurchasedBody, with the state the woven call built (host,
 * arguments, join point).
 */
public class PaymentSuccessPurchasedClosure extends AroundClosure {

    public PaymentSuccessPurchasedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PaymentSuccessFragment.onPurchasedBody((PaymentSuccessFragment) state[0], (TrackableHashMap) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
