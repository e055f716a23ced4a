package unnamed;

import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked CurrentTripFragment.onDownloadCompleted once AnalyticsDispatcher has
 * recorded it: runs the original body, onDownloadTracked, with the state the woven call built
 * (host, arguments, join point).
 */
public class DownloadCompletedClosure extends AroundClosure {

    public DownloadCompletedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        CurrentTripFragment.onDownloadTracked((CurrentTripFragment) state[0], (String) state[1],
                (String) state[2], (JoinPoint) state[3]);
        return null;
    }
}
