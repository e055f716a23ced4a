package unnamed;

import com.dallezo.traveller.model.AppConfig;

import rx.Observable;

/**
 * The app's settings held by the server (chat, referral, offers ...).
 */
public class AppConfigRequest extends ApiRequest<AppConfig> {

    @Override
    protected Observable<AppConfig> createObservable() {
        return getService().getAppConfig();
    }
}
