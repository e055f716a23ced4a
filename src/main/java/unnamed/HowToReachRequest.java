package unnamed;

import com.dallezo.traveller.model.HowToReach;

import rx.Observable;

/**
 * How to get to a destination by air, rail and road.
 */
public class HowToReachRequest extends ApiRequest<HowToReach> {

    private final int destinationId;

    public HowToReachRequest(int destinationId) {
        this.destinationId = destinationId;
    }

    @Override
    protected Observable<HowToReach> createObservable() {
        return getService().getHowToReach(destinationId);
    }
}
