package unnamed;

import com.dallezo.traveller.ui.InAppBrowserFragment;
import com.dallezo.traveller.ui.InlinePopupFragment;
import com.dallezo.traveller.ui.slider.BaseReqSliderFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked openLoginScreen once AnalyticsDispatcher has recorded it.
 * InAppBrowserFragment, InlinePopupFragment and BaseReqSliderFragment woven calls share this
 * closure, so the host in state[0] picks the original body to run with the rest of the state
 * (arguments, join point).
 */
public class OpenLoginScreenClosure extends AroundClosure {

    public OpenLoginScreenClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        if (state[0] instanceof InAppBrowserFragment) {
            InAppBrowserFragment.launchLoginActivity((InAppBrowserFragment) state[0], (String) state[1],
                    (String) state[2], (JoinPoint) state[3]);
        } else if (state[0] instanceof InlinePopupFragment) {
            InlinePopupFragment.openLoginActivity((InlinePopupFragment) state[0], (String) state[1],
                    (String) state[2], (JoinPoint) state[3]);
        } else {
            BaseReqSliderFragment.launchLoginActivity((BaseReqSliderFragment) state[0], (String) state[1],
                    (String) state[2], (JoinPoint) state[3]);
        }
        return null;
    }
}
