package unnamed;

import com.dallezo.traveller.model.WeatherDetail;

import rx.Observable;

/**
 * A weather query (YQL: places by name, or forecasts by WOEID); cacheControl says how old a
 * cached answer may be.
 */
public class WeatherRequest extends ApiRequest<WeatherDetail> {

    private final String cacheControl;
    private final String query;

    public WeatherRequest(String cacheControl, String query) {
        this.cacheControl = cacheControl;
        this.query = query;
    }

    @Override
    protected Observable<WeatherDetail> createObservable() {
        return getService().getWeather(cacheControl, query);
    }
}
