package unnamed;

import com.dallezo.traveller.model.CustomizeTripOptions;

import rx.Observable;

/**
 * The options a trip to the given destinations can be customised with (hotels, budgets ...).
 */
public class CustomizeOptionsRequest extends ApiRequest<CustomizeTripOptions> {

    private final String destinationIds;
    private final String fromLocation;

    public CustomizeOptionsRequest(String destinationIds, String fromLocation) {
        this.destinationIds = destinationIds;
        this.fromLocation = fromLocation;
    }

    @Override
    protected Observable<CustomizeTripOptions> createObservable() {
        return getService().getCustomizeOptions(destinationIds, fromLocation);
    }
}
