/*
 * Adds chained setters for every TripDaysModel field and value equality over the fields Epoxy
 * compares. Each setter assigns its field and returns this, so a model is built in one expression.
 * equals and hashCode compare the same attribute array, so two models that are equal always hash
 * alike.
 */
package unnamed;

import android.view.View;

import com.dallezo.traveller.model.ParsedCity;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.TripDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generated-style subclass of TripDaysModel: chained setters and equality over the attributes.
 */
public class TripDaysModel_ extends TripDaysModel {

    public TripDaysModel_ requestedTrip(RequestedTrip requestedTrip) {
        this.requestedTrip = requestedTrip;
        return this;
    }

    public TripDaysModel_ quoteId(int quoteId) {
        this.quoteId = quoteId;
        return this;
    }

    public TripDaysModel_ tripDays(List<TripDay> tripDays) {
        this.tripDays = tripDays;
        return this;
    }

    public TripDaysModel_ parsedCities(ArrayList<ParsedCity> parsedCities) {
        this.parsedCities = parsedCities;
        return this;
    }

    public TripDaysModel_ listener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public TripDaysModel_ needsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
        return this;
    }

    // needsRefresh stays out: bind clears it, and the callers that set it notify the change
    // themselves.
    private Object[] attributes() {
        // quoteId is boxed to Integer and tripDays is compared with List.equals, by element. A
        // fresh list with equal days therefore leaves two models equal, although bind compares
        // lists by identity. Only whether a listener exists counts, so swapping one click listener
        // for another is no change.
        return new Object[]{requestedTrip, quoteId, tripDays, parsedCities, listener != null};
    }

    @Override
    public boolean equals(Object o) {
        // A plain TripDaysModel never equals a TripDaysModel_, and super.equals must agree as
        // well.
        return o == this || (o instanceof TripDaysModel_ && super.equals(o)
                && Arrays.equals(attributes(), ((TripDaysModel_) o).attributes()));
    }

    @Override
    public int hashCode() {
        // Mixes the parent's hash with the attribute hash, matching the two checks in equals.
        return 31 * super.hashCode() + Arrays.hashCode(attributes());
    }
}
