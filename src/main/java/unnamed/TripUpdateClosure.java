package unnamed;

import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.RequestedTripOptions;
import com.dallezo.traveller.ui.slider.BaseReqSliderFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked BaseReqSliderFragment.onTripUpdate once AnalyticsDispatcher has
 * recorded it: runs the original body, onTripUpdateBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class TripUpdateClosure extends AroundClosure {

    public TripUpdateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        BaseReqSliderFragment.onTripUpdateBody((BaseReqSliderFragment) state[0], (RequestedTrip) state[1],
                (RequestedTripOptions) state[2], (String) state[3], (String) state[4], (JoinPoint) state[5]);
        return null;
    }
}
