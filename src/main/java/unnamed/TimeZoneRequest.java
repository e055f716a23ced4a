package unnamed;

import com.dallezo.traveller.model.TimeZoneDetail;

import rx.Observable;

/**
 * The time zone at a place ("latitude,longitude") at a moment (seconds since the epoch).
 */
public class TimeZoneRequest extends ApiRequest<TimeZoneDetail> {

    private final String location;
    private final String timestamp;
    private final String apiKey;

    public TimeZoneRequest(String location, String timestamp, String apiKey) {
        this.location = location;
        this.timestamp = timestamp;
        this.apiKey = apiKey;
    }

    @Override
    protected Observable<TimeZoneDetail> createObservable() {
        return getService().getTimeZone(location, timestamp, apiKey);
    }
}
