package unnamed;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.PackagesFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PackagesFragment.openPackageList once AnalyticsDispatcher has recorded
 * it: runs the original body, startPackageList, with the state the woven call built (host,
 * arguments, join point).
 */
public class OpenPackageListClosure extends AroundClosure {

    public OpenPackageListClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PackagesFragment.startPackageList((PackagesFragment) state[0], (Destination) state[1],
                (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
