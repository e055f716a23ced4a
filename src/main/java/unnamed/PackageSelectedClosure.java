package unnamed;

import com.dallezo.traveller.PackageListActivity;
import com.dallezo.traveller.model.Package;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked PackageListActivity.onPackageSelected once AnalyticsDispatcher has
 * recorded it: runs the original body, onPackageSelectedBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class PackageSelectedClosure extends AroundClosure {

    public PackageSelectedClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        PackageListActivity.onPackageSelectedBody((PackageListActivity) state[0], (Package) state[1],
                (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
