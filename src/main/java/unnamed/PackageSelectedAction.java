package unnamed;

import com.dallezo.traveller.WishlistActivity;
import com.dallezo.traveller.model.Package;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked WishlistActivity.onPackageSelected once AnalyticsDispatcher has
 * recorded it: runs the original body, openPackageDetail, with the state the woven call built
 * (host, arguments, join point).
 */
public class PackageSelectedAction extends AroundClosure {

    public PackageSelectedAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        WishlistActivity.openPackageDetail((WishlistActivity) state[0], (Package) state[1], (String) state[2],
                (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
