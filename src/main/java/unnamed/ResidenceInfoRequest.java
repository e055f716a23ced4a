package unnamed;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.TravelerResidenceInfo;

import rx.Observable;

/**
 * Saves the traveller's state of residence and GSTIN for a trip's invoice. key names the call
 * for the TT-Mobile digest (the user's email and "put").
 */
public class ResidenceInfoRequest extends ApiRequest<APIResponse> {

    private final String key;
    private final int tripId;
    private final TravelerResidenceInfo info;

    public ResidenceInfoRequest(String key, int tripId, TravelerResidenceInfo info) {
        this.key = key;
        this.tripId = tripId;
        this.info = info;
    }

    @Override
    protected Observable<APIResponse> createObservable() {
        return getService().saveResidenceInfo(key, tripId, info);
    }
}
