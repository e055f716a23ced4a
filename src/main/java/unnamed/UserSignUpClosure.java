package unnamed;

import com.dallezo.traveller.ui.slider.BaseReqSliderFragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Proceeds with the tracked BaseReqSliderFragment.onUserSignUp once AnalyticsDispatcher has
 * recorded it: runs the original body, onUserSignUpBody, with the state the woven call built
 * (host, arguments, join point).
 */
public class UserSignUpClosure extends AroundClosure {

    public UserSignUpClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) throws Throwable {
        BaseReqSliderFragment.onUserSignUpBody((BaseReqSliderFragment) state[0], (String) state[1],
                (String) state[2], (String) state[3], (JoinPoint) state[4]);
        return null;
    }
}
