package unnamed;

import com.dallezo.traveller.model.Theme;

import rx.Observable;

/**
 * The themes to search destinations by.
 */
public class ThemeRequest extends ApiRequest<Theme.ThemeResponse> {

    @Override
    protected Observable<Theme.ThemeResponse> createObservable() {
        return getService().getThemes();
    }
}
