package unnamed;

import com.dallezo.traveller.WishlistActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked WishlistActivity.onWishListViewed once AnalyticsDispatcher has
 * recorded it: runs the original body, adviseWishListViewed, with the state the woven call built
 * (host, arguments, join point).
 */
public class WishListViewedAction extends AroundClosure {

    public WishListViewedAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        WishlistActivity.adviseWishListViewed((WishlistActivity) state[0], (String) state[1],
                (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
